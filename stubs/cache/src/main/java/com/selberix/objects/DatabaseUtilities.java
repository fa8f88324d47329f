package com.selberix.objects;

import com.selberix.jdbc.CacheConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.tools.ToolProvider;

/**
 * Stand-in for the Cache client library's utilities: compiling a class the Cache side keeps, and
 * compiling Java sources (javax.tools).
 */
public class DatabaseUtilities {

    private final CacheConnection connection;

    DatabaseUtilities(CacheConnection connection) {
        this.connection = connection;
    }

    /** Asks the Cache side to compile a saved class; an unknown class is an error. */
    public void compileCacheClass(String className, String flags) throws Exception {
        connection.request(CacheConnection.COMPILE_CLASS, className, flags);
    }

    /** Compiles the files into outDir with the given class path and the running one; fails with javac's messages. */
    public static void compileJavaClasses(String[] files, String classPath, String options, String outDir) throws Exception {
        List<String> args = new ArrayList<>(List.of("-d", outDir, "-cp",
                classPath + File.pathSeparator + System.getProperty("java.class.path")));
        if (!options.isBlank())
            args.addAll(Arrays.asList(options.trim().split("\\s+")));
        args.addAll(Arrays.asList(files));
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        if (ToolProvider.getSystemJavaCompiler().run(null, messages, messages, args.toArray(new String[0])) != 0)
            throw new SQLException("Java compilation failed: " + messages);
    }
}
