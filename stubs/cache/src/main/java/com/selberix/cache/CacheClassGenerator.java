package com.selberix.cache;

import com.selberix.jdbc.CacheConnection;
import com.selberix.jdbc.SysListProxy;
import com.selberix.objects.Database;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Cache client library's class generator (not served here): builds class
 * definitions and saves them on the Cache side over the connection, and projects a Java class's
 * bean properties (those with a getter and a setter, by name) as a class definition.
 */
public class CacheClassGenerator {

    /** A class definition: its name, superclass, properties and methods. */
    public static class ClassDef {
        public String name, superClass = "";
        public final List<Member> properties = new ArrayList<>(), methods = new ArrayList<>();

        /** Reads a definition as saveClass sends it. */
        public static ClassDef read(Object wire) {
            ClassDef c = new ClassDef();
            c.name = SysListProxy.getString(wire);
            c.superClass = SysListProxy.getString(wire);
            for (int n = SysListProxy.getInteger(wire); n > 0; n--)
                c.properties.add(Member.read(wire));
            for (int n = SysListProxy.getInteger(wire); n > 0; n--)
                c.methods.add(Member.read(wire));
            return c;
        }
    }

    /** A property (name, type) or a method (name, return type or null, final, arguments, body). */
    public static class Member {
        public String name, type, body = "";
        public boolean isFinal;
        public String[] argTypes = {}, argNames = {};

        static Member read(Object wire) {
            Member m = new Member();
            m.name = SysListProxy.getString(wire);
            m.type = SysListProxy.getString(wire);
            m.isFinal = SysListProxy.getBoolean(wire);
            m.body = SysListProxy.getString(wire);
            m.argTypes = new String[SysListProxy.getInteger(wire)];
            m.argNames = new String[m.argTypes.length];
            for (int i = 0; i < m.argTypes.length; i++) {
                m.argNames[i] = SysListProxy.getString(wire);
                m.argTypes[i] = SysListProxy.getString(wire);
            }
            return m;
        }

        void write(List<Object> values) {
            values.addAll(Arrays.asList(name, type, isFinal, body, argTypes.length));
            for (int i = 0; i < argTypes.length; i++)
                values.addAll(List.of(argNames[i], argTypes[i]));
        }
    }

    private final Database database;
    private final Map typeMap = new HashMap();
    private final Set dependencies = new HashSet();

    private CacheClassGenerator(Database database) {
        this.database = database;
    }

    public static CacheClassGenerator createDirectGenerator(Database database) {
        return new CacheClassGenerator(database);
    }

    public Object createEmptyClass(String name) {
        ClassDef c = new ClassDef();
        c.name = name;
        return c;
    }

    public void addSuper(Object cls, String superClass) {
        ((ClassDef) cls).superClass = superClass;
    }

    public Object createProperty(Object cls, String name) {
        return add(((ClassDef) cls).properties, name);
    }

    public Object createMethod(Object cls, String name) {
        return add(((ClassDef) cls).methods, name);
    }

    private static Member add(List<Member> members, String name) {
        Member m = new Member();
        m.name = name;
        members.add(m);
        return m;
    }

    public void defineType(Object property, String type) {
        ((Member) property).type = type;
    }

    public void defineReturnType(Object method, String type) {
        ((Member) method).type = type;
    }

    public void defineIsFinal(Object method, boolean isFinal) {
        ((Member) method).isFinal = isFinal;
    }

    public void defineArguments(Object method, String[] types, String[] names) {
        ((Member) method).argTypes = types;
        ((Member) method).argNames = names;
    }

    public void defineBody(Object method, String body) {
        ((Member) method).body = body;
    }

    /** Sends the definition to the Cache side, which keeps it. */
    public void saveClass(Object cls) throws Exception {
        ClassDef c = (ClassDef) cls;
        List<Object> values = new ArrayList<>(List.of(c.name, c.superClass, c.properties.size()));
        c.properties.forEach(p -> p.write(values));
        values.add(c.methods.size());
        c.methods.forEach(m -> m.write(values));
        database.getConnection().request(CacheConnection.SAVE_CLASS, values.toArray());
    }

    /**
     * Projects the bean properties as a class of the same name (none: no class); the other classes
     * that they and the class's own public methods use become dependencies.
     */
    public void generateClass(Class cls, boolean withDependencies) throws Exception {
        for (Method m : cls.getMethods())
            if (m.getDeclaringClass() == cls) {
                type(m.getReturnType(), withDependencies);
                for (Class t : m.getParameterTypes())
                    type(t, withDependencies);
            }
        List<PropertyDescriptor> properties = properties(cls);
        if (properties.isEmpty())
            return;
        Object c = createEmptyClass(cls.getName());
        addSuper(c, "%RegisteredObject");
        for (PropertyDescriptor p : properties)
            defineType(createProperty(c, p.getName()), type(p.getPropertyType(), withDependencies));
        saveClass(c);
        typeMap.put(cls.getName(), cls.getName());
    }

    public void generateBeanClass(Class cls, boolean withDependencies) throws Exception {
        generateClass(cls, withDependencies);
    }

    /** Java class name to Cache class name, for every class projected so far. */
    public Map getTypeMap() {
        return typeMap;
    }

    public Collection getDependencies(boolean clear) {
        Set result = new HashSet(dependencies);
        if (clear)
            dependencies.clear();
        return result;
    }

    /** The bean properties with a getter and a setter, in name order. */
    public static List<PropertyDescriptor> properties(Class cls) throws Exception {
        List<PropertyDescriptor> result = new ArrayList<>();
        for (PropertyDescriptor p : Introspector.getBeanInfo(cls).getPropertyDescriptors())
            if (p.getReadMethod() != null && p.getWriteMethod() != null)
                result.add(p);
        return result;
    }

    /** The Cache type of a Java type: a data type, or the name of a class to project. */
    private String type(Class t, boolean withDependencies) {
        String type = cacheType(t);
        if (type == null && withDependencies)
            dependencies.add(t);
        return type == null ? t.getName() : type;
    }

    private static String cacheType(Class t) {
        if (t == boolean.class || t == Boolean.class)
            return "%Library.Boolean";
        if (t == double.class || t == float.class || t == Double.class || t == Float.class)
            return "%Library.Double";
        if (t.isPrimitive() || Number.class.isAssignableFrom(t))
            return "%Library.Integer";
        if (t == String.class)
            return "%Library.String";
        if (t.getName().matches("java\\.sql\\.(Date|Time|Timestamp)"))
            return "%Library." + t.getSimpleName();
        return t.isArray() ? "%Library.ListOfDataTypes" : null;
    }
}
