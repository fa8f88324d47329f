/*
 * Serves a request loop that reads framed messages from inMessage and answers each on outMessage,
 * dispatching on the header until a CLOSE arrives. Naming contexts, home proxies and bean proxies
 * are kept in three lists, and every registration replies with the new entry's list index, which
 * later requests send back to name it. A client must therefore get a context before a home, a home
 * before a bean, and a bean before running business methods on it. Failures inside a handler go to
 * processException and the loop carries on.
 */
package com.selberix.gateway;

import com.selberix.jdbc.SysListProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

public class EJBGateway extends JavaGateway {
    private static final int EJB_SECURITY_PRINCIPAL = 0;
    private static final int EJB_SECURITY_CREDENTIALS = 1;

    /**
     * Index-addressed registries: nothing in this class removes entries, so an index handed to the
     * client stays valid for the life of the gateway.
     */
    protected ArrayList ejbContexts = new ArrayList();
    protected ArrayList homes = new ArrayList();
    protected ArrayList beans = new ArrayList();
    protected HashMap ejbTypeContext;


    EJBGateway(String[] args) throws Exception {
        super(args);
    }

    public static void main(String[] args) throws Exception {
        new EJBGateway(args).readLoop();
    }

    /**
     * Synchronized so only one thread reads the shared message buffers at a time. Returns only on
     * CLOSE; an unknown header throws out of the loop instead of going to processException.
     */
    protected synchronized void readLoop() throws Exception {
        while (true) {
            switch (inMessage.readHeader()) {
                case CONNECT:
                    connect();
                    break;
                case EJB_GET_CONTEXT:
                    ejbGetContext();
                    break;
                case EJB_GET_HOME:
                    ejbGetHome();
                    break;
                case EJB_GET_BEAN:
                    ejbGetBean();
                    break;
                case EJB_GENERATE_CLASSES:
                    ejbCreateClasses();
                    break;
                case EJB_EXECUTE_BUSINESS_METHOD:
                    ejbExecuteBusinessMethod();
                    break;
                case CLOSE:
                    close();
                    return;
                default:
                    throw new GatewayException("Unknown Message");
            }
        }

    }

    private void ejbCreateClasses() throws Exception {
        try {
            String jarFileName = SysListProxy.getString(inMessage.wire);
            System.out.println("EJB_GENERATE_CLASSES: "+jarFileName);
            // The generator unpacks the jar, builds proxy classes and returns the generated class
            // names; the reply carries the count and then each name, so a client reads exactly
            // count strings.
            Vector classes = (new EJBGenerator(this)).processEJBJarFile(jarFileName);
            SysListProxy.writeHeader(outMessage.wire,MESSAGE_EJB_GENERATE_CLASSES);
            SysListProxy.setInteger(outMessage.wire,classes.size());
            for (int i=0;i<classes.size();i++)
                SysListProxy.setString(outMessage.wire,(String) classes.elementAt(i));
            outMessage.send(0, 0);
        } catch (Exception e) {
            processException(e);
        }
    }

    private void ejbGetContext() throws Exception {
        try {
            System.out.println("EJB_GET_CONTEXT");
            // getInitialContext consumes the rest of the incoming message; the reply index is the
            // position just added, e.g. the third context gets index 2.
            ejbContexts.add(getInitialContext(inMessage.wire));
            SysListProxy.writeHeader(outMessage.wire, MESSAGE_EJB_GET_CONTEXT);
            SysListProxy.setInteger(outMessage.wire, ejbContexts.size() - 1);
            outMessage.send(0, 0);
        } catch (Exception e) {
            processException(e);
        }
    }

    private void ejbGetHome() throws Exception {
        try {
            String homeProxyName = SysListProxy.getString(inMessage.wire);
            System.out.println("EJB_GET_HOME: "+homeProxyName);
            // Fields are read in wire order: proxy class name, context index, JNDI name. A bad
            // index throws from get and is reported through processException.
            Context context = (Context) ejbContexts.get(SysListProxy.getInteger(inMessage.wire));
            String jndiName = SysListProxy.getString(inMessage.wire);
            // The class is loaded without running static initialisers; newInstance needs a public
            // no-argument constructor, and getHome must take (JavaGateway, Context, String), the
            // signature EJBGenerator writes into each HomeProxy.
            Class homeClass = Class.forName(homeProxyName, false, EJBGateway.class.getClassLoader());
            Class[] parameterTypes = { JavaGateway.class,
                    Context.class,
                    String.class};
            Method getHome = homeClass.getMethod("getHome", parameterTypes);
            Object home = homeClass.newInstance();
            getHome.invoke(home, new Object[]
                    {this, context, jndiName});
            homes.add(home);
            SysListProxy.writeHeader(outMessage.wire, MESSAGE_EJB_GET_HOME);
            SysListProxy.setInteger(outMessage.wire, homes.size() - 1);
            outMessage.send(0, 0);
        } catch (Exception e) {
            processException(e);
        }
    }

    private void ejbGetBean() throws Exception {
        try {
            Object newBean = null;
            System.out.println("EJB_GET_BEAN");
            // The first public method whose name matches is used; only names beginning with
            // "create" may be called. The generated create methods take the raw in and out wires
            // and read their own arguments from in.
            Object home = homes.get(SysListProxy.getInteger(inMessage.wire));
            String methodName = SysListProxy.getString(inMessage.wire);
            Method[] methods = home.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    if (!methodName.startsWith("create")) {
                        throw new GatewayException("Method other than create called");
                    }
                    // The create method returns a bean proxy, and its list index becomes the
                    // handle for later business-method calls.
                    newBean = methods[i].invoke(home, new Object[]{inMessage.wire, outMessage.wire});
                    beans.add(newBean);
                    SysListProxy.writeHeader(outMessage.wire, MESSAGE_EJB_GET_BEAN);
                    SysListProxy.setInteger(outMessage.wire, beans.size() - 1);
                    outMessage.send(0, 0);
                    return;
                }
            }
            throw new GatewayException("Unknown create method called");
        } catch (Exception e) {
            processException(e);
        }
    }

    private void ejbExecuteBusinessMethod() throws Exception {
        try {
            // Unlike EJB_GET_HOME, the index comes before the name here.
            Object bean = beans.get(SysListProxy.getInteger(inMessage.wire));
            String methodName = SysListProxy.getString(inMessage.wire);
            System.out.println("EJB_EXECUTE_BUSINESS_METHOD: "+methodName);
            Method[] methods = bean.getClass().getMethods();
            // The header is written before invoking because the generated proxy method appends its
            // marshalled return value to outMessage.wire; send then ships header and value
            // together.
            SysListProxy.writeHeader(outMessage.wire, MESSAGE_EJB_EXECUTE_BUSINESS_METHOD);
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    // Generated proxy methods take no arguments and unmarshal their own, hence the
                    // null argument array; every method with the matching name is invoked, and if
                    // none matches the reply holds only the header.
                    methods[i].invoke(bean, null);
                }
            }
            outMessage.send(0, 0);

        } catch (Exception e) {
            processException(e);
        }
    }

    private static Context getInitialContext(Object in) throws Exception {
        Hashtable properties = new Properties();

        // The first two strings are always the context factory class and the provider URL, in that
        // order.
        properties.put(Context.INITIAL_CONTEXT_FACTORY, SysListProxy.getString(in));
        properties.put(Context.PROVIDER_URL, SysListProxy.getString(in));

        // Optional security properties follow as (key, value) pairs until the end of the list
        while (true) {
            if (SysListProxy.atEnd(in)) {
                break;
            }
            // Each optional pair starts with an integer tag: 0 adds a principal, 1 adds
            // credentials, and any other tag aborts the request.
            switch (SysListProxy.getInteger(in)) {
                case EJB_SECURITY_PRINCIPAL:
                    properties.put(Context.SECURITY_PRINCIPAL,SysListProxy.getString(in));
                    break;
                case EJB_SECURITY_CREDENTIALS:
                    properties.put(Context.SECURITY_CREDENTIALS,SysListProxy.getString(in));
                    break;
                default:
                    throw new GatewayException("Unrecognized EJB Context Property");
            }
        }

        return (new InitialContext(properties));
    }
}
