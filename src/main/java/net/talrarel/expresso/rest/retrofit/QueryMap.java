/*
 * Collects query values in a HashMap through chained addQuery calls; a repeated key overwrites the
 * earlier value, and build returns the live map, not a copy.
 */
package net.talrarel.expresso.rest.retrofit;

import java.util.HashMap;

public class QueryMap {
    HashMap<String, Object> hashMap = new HashMap<>();

    public QueryMap addQuery(String key, String value){
        hashMap.put(key, value);
        return this;
    }

    public QueryMap addQuery(String key, Integer value){
        hashMap.put(key, value);
        return this;
    }

    public HashMap build(){
        return hashMap;
    }
}
