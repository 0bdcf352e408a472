package com.melnetro.android.bookcontent.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * Data Parser Base Class. 
 */
public abstract class HandlerBase extends DefaultHandler {

	/**
	 * HTTP success code, kept as an instance constant so every handler subclass can read it.
	 */
	public final int RESPONSE_CODE_200= 200;//OK 请求成功
	
	/** 
     * Get value. 
     * @param attrs Attributes 
     * @param name Attribute name 
     * @return Attribute value 
     */  
    public String getAttributeValue(Attributes attrs, String name) {  
        // Returns the attribute value, or null when the attribute is absent.
        return attrs.getValue(name);  
    }  
      
    /** 
     * Get parsed result. 
     * @return parsed result 
     */  
    public abstract Object getParsedData();  
  
}
