package com.mireto.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FileUtils;
import com.mireto.activity.AppTest;
import org.junit.Test;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class CSVAndLogWriterTest extends AppTest {

    @Test
    public void csvQuotesEveryValueAndDoublesInnerQuotes() throws Exception {
        StringWriter out = new StringWriter();
        CSVWriter writer = new CSVWriter(out);
        writer.writeNext(new String[]{"Badge", "Notes"});
        writer.writeNext(new String[]{"1001", "said \"hi\", then left", null});
        writer.close();
        assertEquals("\"Badge\",\"Notes\"\n\"1001\",\"said \"\"hi\"\", then left\",\"\"\n", out.toString());
    }

    @Test
    public void logWriterAppendsToADailyFileInLogsDir() throws Exception {
        LogWriter.log("Barcode scanned: 1001");
        LogWriter.log("Rating: '4' changed for badge: 1001");
        File[] files = new File(Constant.LOGS_DIR).listFiles();
        assertEquals(1, files.length);
        String text = FileUtils.readFileToString(files[0], StandardCharsets.UTF_8);
        assertTrue(text.contains("Barcode scanned: 1001"));
        assertTrue(text.indexOf("Barcode") < text.indexOf("Rating"));
    }
}
