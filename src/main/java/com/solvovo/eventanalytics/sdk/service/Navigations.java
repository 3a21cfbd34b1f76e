/*
 * Holds one navigation entry (title, call-to-action text, content, click image URL, sort order and
 * action type), filled through the nested Builder and then read through getters. Every field
 * starts as an empty string or zero, so anything the builder never sets keeps that default.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.io.Serializable;

/***
 *
 * Class Navigations
 * This class will be used as modal class to hold navigation data used within application.
 */
public class Navigations implements Serializable {

    private static final long serialVersionUID = -1781498458565885048L;

    public String Title = "";
    public String CTA = "";
    public String Content = "";
    public String ClickImageUrl = "";
    public int SortOrder = 0;
    /**
     * Unlike the other fields it is private and has no setter, so after build it can only be read
     * through getActionType.
     */
    private String ActionType = "";


    /**
     * Copies each builder field once, so later changes to the builder do not reach this object.
     */
    public Navigations(Builder builder) {
        this.Title = builder.Title;
        this.CTA = builder.CTA;
        this.Content = builder.Content;
        this.ClickImageUrl = builder.ClickImageUrl;
        this.SortOrder = builder.SortOrder;
        this.ActionType = builder.ActionType;
    }

    public String getClickImageUrl() {
        return  ClickImageUrl;
    }

    public String getActionType() {
        return ActionType;
    }

    public String getTitle() {
        return  Title;
    }

    public String getCTA() {
        return  CTA;
    }
    public String getContent() {
        return  Content;
    }
    public int getSortOrder() {
        return  SortOrder;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Each setter stores its argument as given, null included, and returns the same builder so
     * calls can be chained. For example, new Builder().setTitle("A").setSortOrder(2).build()
     * leaves CTA, Content, ClickImageUrl and ActionType as empty strings.
     */
    public  static   class  Builder {

        private String Title = "";
        private String CTA = "";
        private String Content = "";
        private String ClickImageUrl = "";
        private int SortOrder = 0;
        private String ActionType = "";


        public Builder setActionType(String ActionType) {
            this.ActionType  = ActionType ;
            return this;
        }

        public Builder setClickImageUrl(String ClickImageUrl) {
            this.ClickImageUrl  = ClickImageUrl ;
            return this;
        }

        public Builder setContent(String Content) {
            this.Content  = Content ;
            return this;
        }
        public Builder setTitle(String Title) {
            this.Title  = Title ;
            return this;
        }

        public Builder setCTA(String CTA) {
            this.CTA  = CTA ;
            return this;
        }

        public Builder setSortOrder(int SortOrder) {
            this.SortOrder  = SortOrder ;
            return this;
        }

        public Navigations build() {
            return new Navigations(this);
        }
    }
}
