/*
 * Stand-in for an EJB container reached through JNDI. The context's provider URL is an EJB jar:
 * the beans its META-INF/ejb-jar.xml describes are deployed, lookup(<ejb-name>) returns an object
 * implementing the bean's home interface, its create methods make the bean class's instance
 * (through the matching ejbCreate) and return an object implementing the remote interface whose
 * calls reach that instance. The container has no users: principal and credentials are accepted.
 */
package stub.ejb;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.jar.JarFile;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JarContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        String jar = (String) environment.get(Context.PROVIDER_URL);
        try {
            return (Context) Proxy.newProxyInstance(JarContextFactory.class.getClassLoader(),
                    new Class[]{Context.class}, new Container(jar));
        } catch (Exception e) {
            NamingException ne = new NamingException("Cannot deploy " + jar);
            ne.setRootCause(e);
            throw ne;
        }
    }

    /** The context: the deployed beans by ejb-name, each as {home, remote, ejb-class}. */
    static class Container implements InvocationHandler {
        private final Map<String, String[]> beans = new HashMap<>();
        private final ClassLoader loader;

        Container(String jar) throws Exception {
            // classes already on the class path (e.g. the unpacked jar) come first
            loader = new URLClassLoader(new URL[]{new File(jar).toURI().toURL()},
                    Thread.currentThread().getContextClassLoader());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document descriptor;
            try (JarFile file = new JarFile(jar)) {
                descriptor = factory.newDocumentBuilder().parse(
                        file.getInputStream(file.getEntry("META-INF/ejb-jar.xml")));
            }
            for (String kind : new String[]{"session", "entity"}) {
                NodeList list = descriptor.getElementsByTagName(kind);
                for (int i = 0; i < list.getLength(); i++) {
                    Element bean = (Element) list.item(i);
                    beans.put(text(bean, "ejb-name"),
                            new String[]{text(bean, "home"), text(bean, "remote"), text(bean, "ejb-class")});
                }
            }
        }

        public Object invoke(Object context, Method method, Object[] args) throws Exception {
            if (method.getName().equals("close")) {
                return null;
            }
            if (!method.getName().equals("lookup")) {
                throw new OperationNotSupportedException(method.getName());
            }
            String[] bean = beans.get(args[0].toString());
            if (bean == null) {
                throw new NameNotFoundException(args[0] + " is not deployed");
            }
            Class<?> remote = loader.loadClass(bean[1]);
            Class<?> beanClass = loader.loadClass(bean[2]);
            return Proxy.newProxyInstance(loader, new Class[]{loader.loadClass(bean[0])}, (home, create, values) -> {
                // Only methods named create work on the home here; the finder methods of an entity
                // home and EJBHome's remove and getEJBMetaData, which an EJB container serves,
                // fail with OperationNotSupportedException.
                if (!create.getName().startsWith("create")) {
                    throw new OperationNotSupportedException(create.getName());
                }
                // The new instance gets no setSessionContext or setEntityContext call, and an
                // entity bean gets no ejbPostCreate, though an EJB container makes those calls
                // around ejbCreate.
                Object instance = beanClass.getDeclaredConstructor().newInstance();
                call(beanClass.getMethod("ejbC" + create.getName().substring(1), create.getParameterTypes()),
                        instance, values);
                // Remote calls go by name to the bean class, so EJBObject methods such as remove
                // or getHandle, which a container answers itself, fail unless the bean class
                // declares them.
                return Proxy.newProxyInstance(loader, new Class[]{remote}, (object, business, arguments) ->
                        call(beanClass.getMethod(business.getName(), business.getParameterTypes()),
                                instance, arguments));
            });
        }

        private static Object call(Method method, Object instance, Object[] args) throws Throwable {
            try {
                return method.invoke(instance, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private static String text(Element parent, String tag) {
            NodeList list = parent.getElementsByTagName(tag);
            return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
        }
    }
}
