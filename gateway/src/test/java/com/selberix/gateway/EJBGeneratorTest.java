/*
 * Tests the descriptor parsing in EJBGenerator by reaching its private parts through reflection.
 * The parse helper writes the given XML to a temp file and builds a DOM with XMLParser. It then
 * invokes the private processNode on the whole document and returns the private beans field, a
 * Vector holding one String pair of home and remote interface per bean. One case uses the demo
 * descriptor with its DOCTYPE; the other mixes an entity bean and a session bean.
 */
package com.selberix.gateway;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/** EJBGenerator's descriptor parsing: the home and remote interface of each session and entity bean. */
class EJBGeneratorTest {
    @TempDir
    Path dir;

    private Vector<?> parse(String descriptor) throws Exception {
        Path file = Files.writeString(dir.resolve("ejb-jar.xml"), descriptor);
        // The constructor argument is null because the helper touches nothing but processNode and
        // the beans field.
        EJBGenerator generator = new EJBGenerator(null);
        // getDeclaredMethod also finds private methods; without setAccessible, invoke would throw
        // IllegalAccessException.
        Method processNode = EJBGenerator.class.getDeclaredMethod("processNode", Node.class);
        processNode.setAccessible(true);
        // The Document itself is passed, so processNode starts its walk at the root of the tree.
        processNode.invoke(generator, new XMLParser().parse(file.toString()));
        Field beans = EJBGenerator.class.getDeclaredField("beans");
        beans.setAccessible(true);
        return (Vector<?>) beans.get(generator);
    }

    @Test
    void sessionBeanWithDoctypeGivesHomeAndRemote() throws Exception {
        // the DOCTYPE names a DTD on the network, which must not be loaded
        Vector<?> beans = parse(new String(getClass().getResourceAsStream("/demo/ejb-jar.xml").readAllBytes()));
        assertEquals(1, beans.size());
        // Each entry is a two-element array, with the home interface first and the remote
        // interface second.
        assertArrayEquals(new String[]{"demo.GreeterHome", "demo.Greeter"}, (String[]) beans.get(0));
    }

    @Test
    void entityBeansAreCollectedBesideSessionBeans() throws Exception {
        Vector<?> beans = parse("<ejb-jar><enterprise-beans>"
                + "<entity><ejb-name>Account</ejb-name><home>bank.AccountHome</home>"
                + "<remote>bank.Account</remote><ejb-class>bank.AccountBean</ejb-class>"
                + "<persistence-type>Bean</persistence-type><prim-key-class>java.lang.String</prim-key-class></entity>"
                + "<session><ejb-name>Teller</ejb-name><remote>bank.Teller</remote><home>bank.TellerHome</home></session>"
                + "</enterprise-beans></ejb-jar>");
        // The entity bean comes first, in document order, so entity elements are collected beside
        // session elements rather than ignored.
        assertEquals(2, beans.size());
        assertArrayEquals(new String[]{"bank.AccountHome", "bank.Account"}, (String[]) beans.get(0));
        // The Teller session lists remote before home, yet the pair is still home then remote, so
        // the position comes from the element name and not from its place in the document.
        assertArrayEquals(new String[]{"bank.TellerHome", "bank.Teller"}, (String[]) beans.get(1));
    }
}
