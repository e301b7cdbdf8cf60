/*
 * Writes a Boolean as the JSON number 1 or 0, which booleanDeserializer reads back as true for
 * non-zero.
 */
package com.pelretor.homeLife.data;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;

public class booleanSerialize extends JsonSerializer<Boolean>{

    @Override
    public void serialize(Boolean value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
            JsonProcessingException {
        // A new ObjectMapper is built on every call just to write the int through the generator it
        // is given.
        ObjectMapper objectMapper=new ObjectMapper();
        objectMapper.writeValue(jgen, (value.booleanValue())?1:0);
        
    }

}
