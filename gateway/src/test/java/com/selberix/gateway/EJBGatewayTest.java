/*
 * Drives one EJBGateway session in steps, with one message per test, in the order given by @Order.
 * All tests share one gateway thread, one CacheServer and one jar, held in static fields set up
 * once. Each step depends on the one before it: proxies are generated from the jar, then a context
 * gets index 0, a home looked up on that context gets index 0, and a bean created from that home
 * gets index 0. The business calls then go to that bean. @AfterAll ends the session and checks
 * that the gateway thread has returned.
 */
package com.selberix.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cachestub.CacheServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * One session of the real EJBGateway, driven by the stand-in Cache server, message by message, on
 * the demo EJB 2 jar (demo.Greeter) deployed in the stand-in container (stubs/ejb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EJBGatewayTest {

    @TempDir
    static Path dir;
    static Path jar;
    static Thread gateway;
    static CacheServer cache;

    @BeforeAll
    static void start() throws Exception {
        jar = dir.resolve("greeter.jar");
        // Builds the jar from test resources: the classes go under demo/ and the descriptor under
        // META-INF/. A missing resource makes getResourceAsStream return null, so start fails
        // before the gateway runs.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (String entry : new String[]{"Greeter.class", "GreeterHome.class", "GreeterBean.class", "ejb-jar.xml"}) {
                out.putNextEntry(new JarEntry(entry.endsWith(".xml") ? "META-INF/" + entry : "demo/" + entry));
                out.write(EJBGatewayTest.class.getResourceAsStream("/demo/" + entry).readAllBytes());
            }
        }
        // The gateway runs its blocking main loop on its own thread; any exception it throws ends
        // only that thread, wrapped in a RuntimeException.
        gateway = new Thread(() -> {
            try {
                EJBGateway.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // As a daemon, a gateway that never returns does not keep the test JVM alive.
        gateway.setDaemon(true);
        gateway.start();
        cache = new CacheServer();
        // The connect message has to come before every other message; its reply is not checked
        // here.
        cache.run("connect USER 1");
    }

    @AfterAll
    static void close() throws Exception {
        assertEquals("closed", cache.run("close"));
        // Waits at most five seconds; the assertion that follows shows that the close message made
        // main return.
        gateway.join(5000);
        assertTrue(!gateway.isAlive());
    }

    @Test
    @Order(1)
    void generate() throws Exception {
        // The proxies are written relative to the working directory; deleting them first means the
        // exists check below proves that this run wrote them.
        File bean = new File("demo/GreeterProxy.class"), home = new File("demo/GreeterHomeProxy.class");
        bean.delete();
        home.delete();
        assertEquals("generated demo.GreeterHome, demo.GreeterBean", cache.run("ejbgenerate " + jar));
        assertTrue(bean.exists() && home.exists() && new File("META-INF/ejb-jar.xml").exists());
    }

    @Test
    @Order(2)
    void context() throws Exception {
        // The reply names index 0, which the ejbhome messages later use to pick this context.
        assertEquals("context 0", cache.run("ejbcontext stub.ejb.JarContextFactory " + jar + " admin secret"));
    }

    @Test
    @Order(3)
    void home() throws Exception {
        // A failed lookup only returns an error reply; the session stays open, so the next lookup
        // on the same context still succeeds.
        String error = cache.run("ejbhome demo.GreeterHomeProxy 0 Nobody");
        assertTrue(error.startsWith("error: ") && error.contains("NameNotFoundException: Nobody"), error);
        assertEquals("home 0", cache.run("ejbhome demo.GreeterHomeProxy 0 Greeter"));
    }

    @Test
    @Order(4)
    void bean() throws Exception {
        // The create argument becomes the greeting that ejbCreate stores, which is why greet later
        // returns it joined to the name.
        assertEquals("bean 0", cache.run("ejbbean 0 create Hello"));
    }

    @Test
    @Order(5)
    void businessMethod() throws Exception {
        assertEquals("Hello, Ann", cache.run("ejbcall 0 greet Ann"));
        assertEquals("5", cache.run("ejbcall 0 add 2 3"));
    }

    @Test
    @Order(6)
    void overloadedBusinessMethod() throws Exception {
        // The overload is chosen by the number of arguments: two gives 1 + 2 = 3, three gives 1 +
        // 2 + 3 = 6.
        assertEquals("3", cache.run("ejbcall 0 sum 1 2"));
        assertEquals("6", cache.run("ejbcall 0 sum 1 2 3"));
    }
}
