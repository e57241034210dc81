/*
 * Reads the numeric "code" field from server error JSON and returns -1 when the text is null or
 * empty, does not parse, or has no such field. The string overload parses the text and passes it
 * to the JSONObject overload. getErrorID reads the same field from a REST.Error message as a
 * string and converts it with Integer.parseInt. The constants name codes the server returns.
 */
package ru.ralledor.android.mytask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerError 
{
	private static final String FIELD_CODE = "code";

	// SMS approve code sent already
	public static final int APPROVE_REQUEST_ALREADY_SENT = 34;
	public static final int SMS_ALREADY_SENT = 22;
	// phone number already exists
	public static final int PHONE_NUMBER_EXISTS_ALREADY = 20;
	/**
	 * Shares value 20 with PHONE_NUMBER_EXISTS_ALREADY, so both names match the same server code.
	 */
	public static final int SMS_CINFIRMING_PHONE_ALREADY_IN_USE = PHONE_NUMBER_EXISTS_ALREADY;
	public static final int INVALID_EMAIL_OR_PASS_A = 10;
	public static final int INVALID_EMAIL_OR_PASS_B = 13;
	public static final int UNDEFINED_USER_A = 11;
	public static final int UNDEFINED_USER_B = 12;
	
	/**
	 * Example: the text {"code":34} gives 34, which matches APPROVE_REQUEST_ALREADY_SENT; null or
	 * malformed text gives -1.
	 */
	public static int valueOf(String jsonSrc)
	{
		int val = -1;
		if(jsonSrc != null)
			try {
				JSONObject json = new JSONObject(jsonSrc);
				val = valueOf(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return val;
	}

    public static int getErrorID(REST.Error error)
    {
        int val = -1;
        if(error.msg != null && !error.msg.equals(""))
        {
            try {
                JSONObject json = new JSONObject(error.msg);
                String s = json.getString(FIELD_CODE);
                val = Integer.parseInt(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return val;
    }
	
	public static int valueOf(JSONObject json)
	{
		int code = -1;
		// The has check leaves a missing field at -1 instead of letting getInt throw.
		if(json.has(FIELD_CODE))
			try 
			{
				code = json.getInt(FIELD_CODE);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		
		return code;
	}
}
