/*
 * Checks the exact generated text that proxies and COS method bodies are built from, with no
 * gateway running. TypeMap turns a JVM type name, such as a primitive, a descriptor like "[B",
 * "[I" or "[Ljava.lang.String;", or a class name, into Java source. That source reads a parameter
 * from in, or writes ret to out, through SysListProxy; other classes go through gateway.unmarshal
 * or gateway.marshal. Generator numbers repeated method names and builds COS bodies, so the
 * expected strings must match to the character, with CRLF line ends and tab indentation.
 */
package com.selberix.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules the generated proxies and COS bodies rest on. */
class GeneratorTest {

    @Test
    void typeMapUnmarshalSnippets() {
        // A primitive becomes a one-line declaration read with the matching SysListProxy getter.
        assertEquals("int p0 = SysListProxy.getInteger(in);", TypeMap.getJavaUnmarshal("int", "p0"));
        // A byte array is read whole by a single getByte call rather than element by element.
        assertEquals("byte[] p1 = SysListProxy.getByte(in);", TypeMap.getJavaUnmarshal("[B", "p1"));
        // Other arrays are read in two steps: the length is read first to size the array, then one
        // element is read per loop pass.
        assertEquals("java.lang.String[] p0 = new java.lang.String[SysListProxy.getInteger(in)];"
                + "\r\n\t    for (int i=0;i<p0.length;i++) {\r\n\t\tp0[i] = SysListProxy.getString(in);\r\n\t    }",
                TypeMap.getJavaUnmarshal("[Ljava.lang.String;", "p0"));
        // A class with no SysListProxy mapping is read by gateway.unmarshal under its class name,
        // then cast.
        assertEquals("demo.Point p0 = (demo.Point)gateway.unmarshal(\"demo.Point\",in);", TypeMap.getJavaUnmarshal("demo.Point", "p0"));
    }

    @Test
    void typeMapMarshalSnippets() {
        assertEquals("SysListProxy.setDouble(out,ret);", TypeMap.getJavaMarshal("double"));
        // An int array is written as its length, then the fixed list type name, then one
        // setInteger for each element.
        assertEquals("SysListProxy.setInteger(out,ret.length);\r\n\tSysListProxy.setString(out,\"%Library.ListOfDataTypes\");"
                + "\r\n\t    for (int i=0;i<ret.length;i++) {\r\n\t\tSysListProxy.setInteger(out,ret[i]);\r\n\t    }",
                TypeMap.getJavaMarshal("[I"));
        assertEquals("gateway.marshal(out,ret);", TypeMap.getJavaMarshal("java.util.Map"));
    }

    @Test
    void resolveOverloadNumbersRepeatedNames() {
        // The counts of names seen are kept in the Generator instance, so each test needs a fresh
        // one. The first use of a name keeps it unchanged, and later uses get 1, 2 and so on;
        // other names are counted on their own, which is why add stays plain.
        Generator g = new Generator(null);
        assertEquals("Constructor", g.resolveOverload("Constructor"));
        assertEquals("add", g.resolveOverload("add"));
        assertEquals("Constructor1", g.resolveOverload("Constructor"));
        assertEquals("Constructor2", g.resolveOverload("Constructor"));
    }

    @Test
    void constructorBodiesSendYAAndKeepTheIndexMethodsSendY1ToIt() {
        Generator g = new Generator(null);
        // A null return type and a class name give a constructor body. It exports the class name,
        // the numbered overload name and each argument, ends with "YA", and stores the reply of
        // $zobjexport(12) in ..GID.
        String constructor = g.generateBody(null, "Constructor1", new String[]{"%Library.Integer"}, "demo.Calculator");
        assertTrue(constructor.contains("Set x=$zobjexport(\"demo.Calculator\",3)\r\n\tSet x=$zobjexport(\"Constructor1\",3)\r\n"
                + "\tSet x=$zobjexport(p0,3)\r\n\tSet x=$zobjexport(\"YA\",8)"), constructor);
        assertTrue(constructor.contains("Set ..GID=$zobjexport(12)"));
        // A method body exports ..GID in place of the class name. The %Library.Integer argument is
        // exported directly, the object argument goes through WriteObject, and the call ends with
        // "Y1".
        String method = g.generateBody("demo.Point", "shift", new String[]{"%Library.Integer", "demo.Point"}, "demo.Shapes");
        assertTrue(method.contains("Set x=$zobjexport(..GID,3)\r\n\tSet x=$zobjexport(\"shift\",3)\r\n\tSet x=$zobjexport(p0,3)\r\n"
                + "\tDo ##class(%JavaGateway.JavaGateway).WriteObject(p1)\r\n\tSet x=$zobjexport(\"Y1\",8)"), method);
        // A demo.Point return value is rebuilt by Unmarshal under that class name as the method's
        // last line.
        assertTrue(method.endsWith("Quit ##class(%JavaGateway.JavaGateway).Unmarshal(\"demo.Point\")\r\n"));
        assertTrue(method.contains("\tIf %qfun=\"Y8\" Use 0 Quit \"\"\r\n"), method);
        // Only constructor bodies set GID or name the class, so a method body relies on a
        // constructor having run first.
        assertFalse(method.contains("GID=") || method.contains("\"demo.Shapes\""));
    }
}
