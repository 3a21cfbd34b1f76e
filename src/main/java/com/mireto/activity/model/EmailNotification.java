/*
 * Email-sending request mapped to and from JSON by Gson, with each field renamed to the server's
 * capitalised keys; it is not stored locally.
 */
package com.mireto.activity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmailNotification implements Serializable {

	@SerializedName("ID")
	public int id;

	@SerializedName("OperationID")
	public String operationID;

	@SerializedName("SendTo")
	public String sendTo;

	@SerializedName("CallBackUrl")
	public String callbackUrl;

}
