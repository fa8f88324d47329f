package cachestub;

import com.selberix.cache.CacheClassGenerator.ClassDef;
import com.selberix.cache.CacheClassGenerator.Member;
import com.selberix.jdbc.CacheConnection;
import com.selberix.jdbc.InStream;
import com.selberix.jdbc.OutStream;
import com.selberix.jdbc.SysListProxy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Cache server that drives the gateway (not available here). It connects to the
 * gateway on port 55555 and plays the Cache side from a script of commands (a file, or standard
 * input), printing each answer:
 *   connect <namespace> <job> [encoding] | generate <java class> | new <java class> [args]
 *   | call <index> <method> [args] | close
 * and for the EJB gateway: ejbgenerate <jar> | ejbcontext <factory> <url> [principal [credentials]]
 *   | ejbhome <home proxy class> <context> <jndi name> | ejbbean <home> <create method> [args]
 *   | ejbcall <bean> <method> [args]
 * An argument is a word or "quoted text"; a list is a,b,c, a map k=v,a=b and an object x=1,y=2; a
 * list of objects is <class>:x=1,y=2;x=3,y=4 and a map of them <class>:a:x=1,y=2;b:x=3,y=4.
 * The class definitions the gateway saves are kept here; as the generated COS bodies would, each
 * argument is sent and each result read by the type the definition declares.
 */
public class CacheServer {

    private final Socket socket;
    private final InStream in;
    private final OutStream out;
    private final Map<String, ClassDef> classes = new HashMap<>();
    private final Map<Integer, String> objects = new HashMap<>();
    private final Map<Integer, String> homes = new HashMap<>(), beans = new HashMap<>();

    /** Connects to the gateway on this machine, retrying for up to 20 s while it is not yet listening. */
    public CacheServer() throws Exception {
        Socket s = null;
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket("localhost", 55555);
            } catch (ConnectException e) {
                if (i == 200)
                    throw e;
                Thread.sleep(100);
            }
        }
        socket = s;
        in = new InStream(s.getInputStream(), null);
        out = new OutStream(s.getOutputStream(), null);
    }

    public static void main(String[] args) throws Exception {
        CacheServer cache = new CacheServer();
        BufferedReader script = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in));
        for (String line; (line = script.readLine()) != null; ) {
            if (line.isBlank() || line.trim().startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            try {
                System.out.println(cache.run(line));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        cache.socket.close();
    }

    /** Runs one script command and returns its answer. */
    public String run(String line) throws Exception {
        List<String> t = new ArrayList<>();
        for (Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line); m.find(); )
            t.add(m.group(1) != null ? m.group(1) : m.group(2));
        SysListProxy r;
        String error;
        switch (t.get(0)) {
            case "connect":
                String encoding = t.size() > 3 ? t.get(3) : "UTF-8";
                start("Y0", -1, 0, encoding, Long.valueOf(t.get(2)), t.get(1));
                out.send(0, 0);
                SysListProxy.setServerLocale(in.wire, false, encoding);
                SysListProxy.setServerLocale(out.wire, false, encoding);
                error = error(r = reply());
                return error != null ? error : "connected, protocol version " + SysListProxy.getInteger(r);
            case "generate":
            case "ejbgenerate":
                error = error(r = send(t.get(0).equals("generate") ? "Y9" : "Y5", t.get(1)));
                if (error != null)
                    return error;
                StringJoiner names = new StringJoiner(", ", "generated ", "");
                for (int n = SysListProxy.getInteger(r); n > 0; n--)
                    names.add(SysListProxy.getString(r));
                return names.toString();
            case "new":
                Member c = method(t.get(1), "Constructor", t.size() - 2);
                error = error(r = call("YA", t.get(1), c, t.subList(2, t.size())));
                if (error != null)
                    return error;
                int index = SysListProxy.getInteger(r);
                objects.put(index, t.get(1));
                return "object " + index;
            case "call":
                Member m = method(objects.get(Integer.valueOf(t.get(1))), t.get(2), t.size() - 3);
                error = error(r = call("Y1", Integer.valueOf(t.get(1)), m, t.subList(3, t.size())));
                return error != null ? error : m.type == null ? "done" : read(r, m.type);
            case "ejbcontext":
                start("Y2", t.get(1), t.get(2));
                for (int i = 3; i < t.size(); i++)
                    put(i - 3, t.get(i)); // 0 principal, 1 credentials
                out.send(0, 0);
                error = error(r = reply());
                return error != null ? error : "context " + SysListProxy.getInteger(r);
            case "ejbhome":
                error = error(r = send("Y3", t.get(1), Integer.valueOf(t.get(2)), t.get(3)));
                if (error != null)
                    return error;
                homes.put(index = SysListProxy.getInteger(r), t.get(1).replaceFirst("Proxy$", ""));
                return "home " + index;
            case "ejbbean":
                String home = homes.get(Integer.valueOf(t.get(1)));
                m = method(home, t.get(2), t.size() - 3);
                error = error(r = call("Y4", Integer.valueOf(t.get(1)), m, t.subList(3, t.size())));
                if (error != null)
                    return error;
                beans.put(index = SysListProxy.getInteger(r), home.replaceFirst("Home$", "Bean"));
                return "bean " + index;
            case "ejbcall":
                m = method(beans.get(Integer.valueOf(t.get(1))), t.get(2), t.size() - 3);
                error = error(r = call("YB", Integer.valueOf(t.get(1)), m, t.subList(3, t.size())));
                return error != null ? error : m.type == null ? "done" : read(r, m.type);
            case "close":
                error = error(send("Y6"));
                return error != null ? error : "closed";
            default:
                return "unknown command: " + t.get(0);
        }
    }

    /** The method of a kept class with the given name (overloads are numbered: Constructor, Constructor1, add, add1, ...) and argument count. */
    private Member method(String className, String name, int args) {
        ClassDef c = classes.get(className);
        for (Member m : c == null ? List.<Member>of() : c.methods)
            if (m.name.matches(Pattern.quote(name) + "\\d*") && m.argTypes.length == args)
                return m;
        throw new IllegalArgumentException("no method " + name + " with " + args + " arguments in " + className);
    }

    private void start(String code, Object... values) {
        SysListProxy.writeHeader(out.wire, code.getBytes());
        put(values);
    }

    private void put(Object... values) {
        for (Object v : values)
            SysListProxy.setObject(out.wire, v);
    }

    private void answer(String code, Object... values) throws Exception {
        start(code, values);
        out.send(0, 0);
    }

    private SysListProxy send(String code, Object... values) throws Exception {
        start(code, values);
        out.send(0, 0);
        return reply();
    }

    /** Sends the target, the method name and each argument by its declared type, and waits for the answer. */
    private SysListProxy call(String code, Object target, Member m, List<String> args) throws Exception {
        start(code, target, m.name);
        for (int i = 0; i < args.size(); i++)
            write(out.wire, m.argTypes[i], args.get(i));
        out.send(0, 0);
        return reply();
    }

    private void write(Object wire, String type, String text) {
        String elementClass = type.equals("%Library.ObjectHandle") && text.contains(":") ? text.substring(0, text.indexOf(':')) : "";
        if (classes.containsKey(elementClass)) {
            // objects of a kept class: <class>:x=1,y=2;x=3,y=4 a list, <class>:a:x=1,y=2;b:x=3,y=4 a map
            String[] items = text.substring(elementClass.length() + 1).split(";");
            SysListProxy.setInteger(wire, items.length);
            SysListProxy.setString(wire, elementClass);
            for (String item : items) {
                if (item.indexOf(':') > 0)
                    SysListProxy.setString(wire, item.substring(0, item.indexOf(':')));
                write(wire, elementClass, item.substring(item.indexOf(':') + 1));
            }
        } else if (type.equals("%Library.ListOfDataTypes") || type.equals("%Library.ObjectHandle")) {
            // an array a,b,c; an object handle is a collection as the gateway's unmarshalList /
            // unmarshalMap read it, with its element class: k=v,a=b a map, a,b,c a list
            boolean handle = type.endsWith("Handle"), map = handle && text.contains("=");
            String[] items = text.isEmpty() ? new String[0] : text.split(map ? "[,=]" : ",");
            SysListProxy.setInteger(wire, map ? items.length / 2 : items.length);
            if (handle && items.length > 0)
                SysListProxy.setString(wire, map ? "%Library.ArrayOfDataTypes" : "%Library.ListOfDataTypes");
            for (String item : items)
                SysListProxy.setString(wire, item);
        } else if (classes.containsKey(type)) {
            Map<String, String> values = new HashMap<>();
            for (String pair : text.split(","))
                values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            Object sub = SysListProxy.createSubList(wire);
            for (Member p : classes.get(type).properties)
                write(sub, p.type, values.get(p.name));
            SysListProxy.setObject(wire, sub);
        } else if (type.matches("%Library.(Integer|SmallInt|TinyInt)")) {
            SysListProxy.setLongWrapper(wire, Long.valueOf(text));
        } else if (type.matches("%Library.(Double|Float)")) {
            SysListProxy.setDouble(wire, Double.parseDouble(text));
        } else if (type.equals("%Library.Boolean")) {
            SysListProxy.setBoolean(wire, text.equals("1") || text.equalsIgnoreCase("true"));
        } else {
            SysListProxy.setString(wire, text);
        }
    }

    /** Reads a result by its declared type: a collection (ReadCollection), a data type, or an object (Unmarshal). */
    private String read(Object wire, String type) {
        if (type.equals("%Library.ListOfDataTypes") || type.equals("%Library.ObjectHandle")) {
            int n = SysListProxy.getInteger(wire);
            String elementType = n == 0 ? "" : SysListProxy.getString(wire);
            List<String> items = new ArrayList<>();
            while (!SysListProxy.atEnd(wire)) {
                Object v = SysListProxy.get(wire, Object.class);
                items.add(v instanceof SysListProxy ? read(v, elementType) : String.valueOf(v));
            }
            boolean map = n > 0 && items.size() == 2 * n;
            StringJoiner j = new StringJoiner(", ", map ? "{" : "[", map ? "}" : "]");
            for (int i = 0; i < items.size(); i += map ? 2 : 1)
                j.add(map ? items.get(i) + "=" + items.get(i + 1) : items.get(i));
            return j.toString();
        }
        if (type.startsWith("%Library."))
            return SysListProxy.getString(wire);
        Object sub = SysListProxy.isSubList(wire) ? wire : SysListProxy.getSubList(wire);
        StringJoiner j = new StringJoiner(", ", type + "(", ")");
        for (Member p : classes.get(type).properties)
            j.add(p.name + "=" + read(sub, p.type));
        return j.toString();
    }

    private static String error(SysListProxy reply) {
        return reply.code.equals("Y8") ? "error: " + SysListProxy.getString(reply).trim() : null;
    }

    /**
     * Waits for the answer to a request, meanwhile keeping the class definitions the gateway saves,
     * compiling those it names, and answering its metadata requests (Y7 sent with number 7).
     */
    private SysListProxy reply() throws Exception {
        while (true) {
            in.readHeader();
            SysListProxy w = in.wire;
            if (w.code.equals(CacheConnection.SAVE_CLASS)) {
                ClassDef c = ClassDef.read(w);
                classes.put(c.name, c);
                answer("OK");
            } else if (w.code.equals(CacheConnection.COMPILE_CLASS)) {
                String name = SysListProxy.getString(w);
                if (classes.containsKey(name))
                    answer("OK");
                else
                    answer("Y8", "Class " + name + " does not exist");
            } else if (w.code.equals("Y7") && w.number == 7) {
                ClassDef c = classes.get(SysListProxy.getString(w));
                start("Y7", c.properties.size());
                for (Member p : c.properties)
                    put(p.name, p.type);
                out.send(0, 0);
            } else {
                return w;
            }
        }
    }
}
