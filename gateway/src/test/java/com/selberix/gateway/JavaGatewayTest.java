/*
 * Drives one JavaGateway session in steps, with one message per test, in @Order order, through a
 * shared CacheServer. The gateway's main runs on a daemon thread and writes its protocol log to a
 * temp file. Tests read that log to check which messages crossed the wire. State carries from test
 * to test: objects get indexes 0, 1 and 2 in the order they are created, and every later call
 * names its target by that index. A failed call only returns an error reply, so the session goes
 * on until the close test ends it and checks that the thread has finished.
 */
package com.selberix.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cachestub.CacheServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** One session of the real JavaGateway, driven by the stand-in Cache server, message by message. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JavaGatewayTest {

    @TempDir
    static Path dir;
    static Thread gateway;
    static CacheServer cache;

    @BeforeAll
    static void start() throws Exception {
        gateway = new Thread(() -> {
            try {
                // The log file path is the only argument; the tests read the log back as
                // ISO-8859-1.
                JavaGateway.main(new String[]{dir.resolve("gateway.log").toString()});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        gateway.setDaemon(true);
        gateway.start();
        cache = new CacheServer();
    }

    @Test
    @Order(1)
    void connect() throws Exception {
        // The job number given here shows up in every log line that the close test checks.
        assertEquals("connected, protocol version 0", cache.run("connect USER 4711 ISO-8859-1"));
    }

    @Test
    @Order(2)
    void generate() throws Exception {
        // The proxy source and class are written under the working directory; deleting them first
        // makes the exists check prove that this run generated them.
        File source = new File("demo/CalculatorProxy.java"), compiled = new File("demo/CalculatorProxy.class");
        source.delete();
        compiled.delete();
        assertEquals("generated demo.Calculator", cache.run("generate demo.Calculator"));
        assertTrue(source.exists() && compiled.exists());
        // Generating Shapes also generates the beans it uses: Point, which appears in signatures,
        // and Tag, which appears only as a list element type.
        assertEquals("generated demo.Tag, demo.Point, demo.Shapes", cache.run("generate demo.Shapes"));
    }

    @Test
    @Order(3)
    void generatePublicMembersOnly() throws Exception {
        String proxy = Files.readString(Path.of("demo/CalculatorProxy.java"));
        // The private total method and the synthetic lambda method behind twice must not reach the
        // proxy, so only public members are generated.
        assertFalse(proxy.contains("total") || proxy.contains("lambda$"), proxy);
    }

    @Test
    @Order(4)
    void newObjects() throws Exception {
        // Object 0 has base 0, object 1 has base 100, and object 2 is a Shapes.
        assertEquals("object 0", cache.run("new demo.Calculator"));
        assertEquals("object 1", cache.run("new demo.Calculator 100"));
        assertEquals("object 2", cache.run("new demo.Shapes"));
    }

    @Test
    @Order(5)
    void call() throws Exception {
        // Object 1 adds its base: 100 + 2 + 3 = 105. Three numbers pick the three-argument
        // overload: 0 + 1 + 2 + 3 = 6.
        assertEquals("5", cache.run("call 0 add 2 3"));
        assertEquals("105", cache.run("call 1 add 2 3"));
        assertEquals("6", cache.run("call 0 add 1 2 3"));
        // Comma lists become int arrays, and 1 × 1000000000 + 2 × 1000000000 = 3000000000, which
        // is past the int range, so the long result has to survive the round trip.
        assertEquals("3000000000", cache.run("call 0 dot 1,2 1000000000,1000000000"));
        // (1 + 2 + 3 + 4) / 4 = 2.5, returned as a double.
        assertEquals("2.5", cache.run("call 0 average 1,2,3,4"));
        // The boolean false comes back as "0".
        assertEquals("0", cache.run("call 0 isPositive -1.5"));
        // The non-ASCII letter survives both ways under the ISO-8859-1 charset chosen at connect.
        assertEquals("Hello, Jörg", cache.run("call 0 greet Jörg"));
        // The quotes keep the spaces inside one argument, and the returned String array prints as
        // a list.
        assertEquals("[a, b, c]", cache.run("call 0 words \"a b c\""));
        assertEquals("2026-03-01", cache.run("call 0 nextDay 2026-02-28"));
        // The numbers go into boxed parameters: 5 becomes a Long, and 65 becomes the Character
        // 'A'.
        assertEquals("5 A", cache.run("call 0 label 5 65"));
    }

    @Test
    @Order(6)
    void callLongArrays() throws Exception {
        // 4000000000 + 4000000000 + 5 = 8000000005, with every element past the int range, so long
        // arrays must be sent in full.
        assertEquals("8000000005", cache.run("call 0 sum 4000000000,4000000000,5"));
        assertEquals("[2, -14]", cache.run("call 0 twice 1,-7"));
    }

    @Test
    @Order(7)
    void callWithBeanThenInt() throws Exception {
        // move puts the bean before the int and hands on to shift, so (3, 4) moved by 1 gives (4,
        // 5).
        assertEquals("demo.Point(x=4, y=5)", cache.run("call 2 move x=3,y=4 1"));
    }

    @Test
    @Order(8)
    void callWithBeansAndCollections() throws Exception {
        assertEquals("demo.Point(x=4, y=5)", cache.run("call 2 shift 1 x=3,y=4"));
        // Point is used a third time here; (3, 4) shifted by 10 gives (13, 14).
        assertEquals("demo.Point(x=13, y=14)", cache.run("call 2 shift 10 x=3,y=4"));
        String log = Files.readString(dir.resolve("gateway.log"), java.nio.charset.StandardCharsets.ISO_8859_1);
        // Splitting on the Point metadata request and counting the pieces minus one gives the
        // number of requests. Exactly one, after three calls that use Point, means the gateway
        // asked for the bean's metadata only once.
        assertEquals(1, log.split("-> Y7 id=0 n=7 \\[\"demo.Point\"]").length - 1, "metadata asked for once");
        assertEquals("[x, y, z]", cache.run("call 2 words \"x y z\""));
        assertEquals("{x=5, y=6}", cache.run("call 2 describe x=5,y=6"));
        // A list holding a Point and a String cannot be sent, so the reply carries that error
        // text.
        assertTrue(cache.run("call 2 mixed x=1,y=2").contains("Cannot process collections whose elements are of unrelated types"));
    }

    @Test
    @Order(9)
    void callWithCollectionArguments() throws Exception {
        // "a,b,c" becomes an ArrayList of three strings.
        assertEquals("3", cache.run("call 2 count a,b,c"));
        // key=value pairs fill the HashMap; sorted copies it into a TreeMap, so the printed order
        // is fixed as {a=b, k=v}.
        assertEquals("{a=b, k=v}", cache.run("call 2 sorted k=v,a=b"));
        // The element class comes before the colon, elements are split by ';', and each element's
        // fields follow; the last one is the Tag named b.
        assertEquals("demo.Tag(name=b)", cache.run("call 2 last demo.Tag:name=a;name=b"));
        // For a map of beans, each entry is key:fields; the x values 1 and 3 end up under a and b.
        assertEquals("{a=1, b=3}", cache.run("call 2 xs demo.Point:a:x=1,y=2;b:x=3,y=4"));
    }

    @Test
    @Order(10)
    void failure() throws Exception {
        // An exception thrown inside the target method comes back wrapped in
        // InvocationTargetException as an error reply. The session stays usable, since the next
        // call gives 7 / 2 = 3 by integer division.
        String error = cache.run("call 0 divide 7 0");
        assertTrue(error.startsWith("error: java.lang.reflect.InvocationTargetException") && error.contains("ArithmeticException: / by zero"), error);
        assertEquals("3", cache.run("call 0 divide 7 2"));
        // A class that cannot be loaded makes generate return an error reply as well.
        assertTrue(cache.run("generate demo.Missing").contains("ClassNotFoundException: demo.Missing"));
    }

    @Test
    @Order(11)
    void close() throws Exception {
        assertEquals("closed", cache.run("close"));
        gateway.join(5000);
        assertFalse(gateway.isAlive());
        String log = Files.readString(dir.resolve("gateway.log"), java.nio.charset.StandardCharsets.ISO_8859_1);
        // The log records each incoming call with its job number, message, id, count and
        // arguments, here the successful divide on object 0, and an outgoing Y6.
        assertTrue(log.contains("job 4711 <- Y1 id=0 n=0 [0, \"divide\", 7, 2]") && log.contains("job 4711 -> Y6"), log);
    }
}
