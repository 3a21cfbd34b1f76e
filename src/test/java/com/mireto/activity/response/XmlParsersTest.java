/*
 * Parses fixed XML strings with the SAX handlers of two response classes and checks the models
 * they build. Each test builds the response, calls parse and only then feeds the XML through
 * Android's Xml.parse to the handler from getHandler. Edge cases covered are empty elements that
 * are dropped, and fields inside a registrant's Qualifiers block that change the lead.
 */
package com.mireto.activity.response;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.model.Qualifier;

import com.mireto.activity.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class XmlParsersTest extends AppTest {

    @Test
    public void leadResponseReadsStatusRegistrantAndQualifierOverrides() throws Exception {
        // The Qualifiers block repeats FirstName and Email with new values and holds three Qual_
        // answers, one of them empty.
        String xml = "<root><ResponseType>OK</ResponseType><ResponseMessage>77</ResponseMessage>"
                + "<Registrant><FirstName>Ada</FirstName><LastName>Lovelace</LastName><Company>Engines</Company>"
                + "<Badge>1001</Badge><Email>ada@example.com</Email>"
                + "<Qualifiers><FirstName>Augusta</FirstName><Email>other@example.com</Email>"
                + "<Qual_2>Y</Qual_2><Qual_5></Qual_5><Qual_7>Budget</Qual_7></Qualifiers></Registrant></root>";
        // Built with the same name as the outer element of the XML.
        LeadResponse response = new LeadResponse(RuntimeEnvironment.getApplication(), "root");
        // Called before getHandler, in the order both tests keep.
        response.parse();
        Xml.parse(xml, response.getHandler());

        assertEquals("OK", response.responseType);
        assertEquals("77", response.responseMessage);
        assertEquals(1, response.leads.size());
        Lead lead = response.leads.get(0);
        // FirstName inside Qualifiers replaces the registrant's, while Email inside Qualifiers
        // leaves the registrant's address in place.
        assertEquals("Augusta", lead.firstName);
        assertEquals("ada@example.com", lead.email);
        assertEquals("1001", lead.badge);
        List<String> answers = new ArrayList<>();
        for (LeadQualifier q : lead.qualifiers) {
            answers.add(q.identity + "=" + q.text);
        }
        // Each Qual_N becomes identity Qual[N], document order is kept, and the empty Qual_5 adds
        // no entry.
        assertEquals("[Qual[2]=Y, Qual[7]=Budget]", answers.toString());
    }

    @Test
    public void qualifierResponseKeepsQuestionsWithTheirAnswers() throws Exception {
        // The second qualifier has empty Text, which the expected size of 1 shows is dropped.
        String xml = "<root><Qualifier><Number>1</Number><Required>1</Required><Type>2</Type><Text>Budget?</Text>"
                + "<Answers><Answer><Text>Low</Text><SortOrder>1</SortOrder></Answer>"
                + "<Answer><Text>High</Text><SortOrder>2</SortOrder></Answer></Answers></Qualifier>"
                + "<Qualifier><Number>2</Number><Text></Text></Qualifier></root>";
        // The third argument is stamped on every parsed qualifier as its licence.
        QualifierResponse response = new QualifierResponse(RuntimeEnvironment.getApplication(), "root", "LIC-1");
        response.parse();
        Xml.parse(xml, response.getHandler());

        assertEquals(1, response.qualifierList.size());
        Qualifier q = response.qualifierList.get(0);
        assertEquals("Budget?", q.text);
        assertEquals("LIC-1", q.license);
        assertEquals(2, q.qAnswers.size());
        // Copied to a list to index it; the second answer is High, matching SortOrder 2.
        assertEquals("High", new ArrayList<>(q.qAnswers).get(1).text);
    }
}
