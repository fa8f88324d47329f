package com.selberix.cache.jbind;

import com.selberix.cache.CacheClassGenerator;
import com.selberix.jdbc.SysListProxy;

import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Cache client library's object reader (not served here): builds a bean from its
 * sub-list, reading the properties in the order the class's metadata gives.
 */
public class Deserializer {

    public Deserializer(PrintWriter log) {
    }

    /**
     * The metadata entry is first the Cache side's answer itself (count, then name and type of each
     * property): it is read at once and replaced by the property names. The wire is either the
     * object's sub-list or the message holding it.
     */
    public Object unmarshall(String className, Object wire, HashMap metaData) throws Exception {
        Object names = metaData.get(className);
        if (!(names instanceof List)) {
            List<String> list = new ArrayList<>();
            for (int n = SysListProxy.getInteger(names); n > 0; n--) {
                list.add(SysListProxy.getString(names));
                SysListProxy.getString(names);
            }
            metaData.put(className, names = list);
        }
        if (!SysListProxy.isSubList(wire))
            wire = SysListProxy.getSubList(wire);
        Class cls = Class.forName(className);
        Object bean = cls.getDeclaredConstructor().newInstance();
        for (Object name : (List) names)
            for (PropertyDescriptor p : CacheClassGenerator.properties(cls))
                if (p.getName().equals(name))
                    p.getWriteMethod().invoke(bean, SysListProxy.get(wire, p.getPropertyType()));
        return bean;
    }
}
