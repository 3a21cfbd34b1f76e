package com.mireto.activity.response;

import com.google.gson.annotations.SerializedName;

/**
 * Status of a JSON reply, the same three values that BaseXmlResponse reads from XML.
 */
public class BaseResponse {

	@SerializedName("ResponseType")
	public String responseType;

	@SerializedName("ResponseMessage")
	public String responseMessage;

	@SerializedName("ResponseDetail")
	public String responseDetail;
}
