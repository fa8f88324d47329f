package com.selberix.cache.jbind;

import com.selberix.cache.CacheClassGenerator;
import com.selberix.jdbc.SysListProxy;

import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Stand-in for the Cache client library's object writer (not served here): a bean goes on the wire
 * as one sub-list of its property values, in the order CacheClassGenerator projects them.
 */
public class Serializer {

    public Serializer(boolean isClient, String encoding, PrintWriter log) {
    }

    public void marshall(Object bean, Object wire, HashMap metaData) throws Exception {
        Object sub = SysListProxy.createSubList(wire);
        for (PropertyDescriptor p : CacheClassGenerator.properties(bean.getClass()))
            SysListProxy.setObject(sub, p.getReadMethod().invoke(bean));
        SysListProxy.setObject(wire, sub);
    }
}
