/*
 * Lists task kinds and maps each one to its server code, description string and icon, with value()
 * turning a code back into a constant.
 */
package ru.ralledor.android.mytask.enums;

import ru.ralledor.android.mytask.R;

public enum TaskType 
{
	SECRET_BUYER,	
	TAKING_PHOTO,	
	SHOP_REVISION,	
	RESEARCH;
	
	/**
	 * Codes run "1" to "4" in declaration order; "0" is returned only for a constant that has no
	 * case.
	 */
	public String restName()
	{
		String result;
		switch (this) {
			case SECRET_BUYER: result = "1"; break;
			case TAKING_PHOTO: result = "2"; break;
			case SHOP_REVISION: result = "3"; break;
			case RESEARCH: result = "4"; break;
			 
			default: result = "0";
		}
		return result;
	}
	
	/**
	 * Returns 0, which is not a valid resource id, for a constant without a case.
	 */
	public int stringDescription()
	{
		int res;
		switch (this) {
			case SECRET_BUYER: res = R.string.taslDescription_secretBuyer; break;
			case TAKING_PHOTO: res = R.string.taslDescription_photo; break;
			case SHOP_REVISION: res = R.string.taslDescription_shopRevision; break;
			case RESEARCH: res = R.string.taslDescription_research; break;
			 
			default: res = 0;
		}
		return res;
	}
	
	public int iconId()
	{
		int res;
		switch (this) {
			case SECRET_BUYER: res = R.drawable.ic_task_man; break;
			case TAKING_PHOTO: res = R.drawable.ic_task_photo; break;
			case SHOP_REVISION: res = R.drawable.ic_info; break;
			case RESEARCH: res = R.drawable.ic_money; break;
			 
			default: res = 0;
		}
		return res;
	}
	
	/**
	 * Compares against each restName in turn, so value("3") gives SHOP_REVISION; unknown codes
	 * give null, and a null argument throws because equals is called on it.
	 */
	public static TaskType value(String type)
	{
		return type.equals(SECRET_BUYER.restName()) 
				? SECRET_BUYER : type.equals(TAKING_PHOTO.restName()) 
				? TAKING_PHOTO : type.equals(SHOP_REVISION.restName()) 
				? SHOP_REVISION : type.equals(RESEARCH.restName()) 
				? RESEARCH : null;
	}
}
