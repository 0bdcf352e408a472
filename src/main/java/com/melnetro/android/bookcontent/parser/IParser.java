package com.melnetro.android.bookcontent.parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** 
 * Parser interface. 
 */  
public interface IParser {  
    /** 
     * Start parse data. 
     * @param inputStream source 
     * @param handler specify the parser handler 
     * @return parse object 
     * @throws ParserConfigurationException ParserConfigurationException 
     * @throws SAXException SAXException 
     * @throws IOException IOException 
     */  
    public Object parse(InputStream inputStream, HandlerBase handler)
            throws ParserConfigurationException, SAXException, IOException;  
}
