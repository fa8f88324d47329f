/*
 * Implements the methods of the Greeter interface as a session bean. ejbCreate stores the greeting
 * that greet prefixes; the lifecycle callbacks do nothing.
 */
package demo;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class GreeterBean implements SessionBean {
    private String greeting;

    /**
     * Matches GreeterHome.create(String); greeting stays null until this runs.
     */
    public void ejbCreate(String greeting) {
        this.greeting = greeting;
    }

    public String greet(String name) {
        return greeting + ", " + name;
    }

    public int add(int a, int b) {
        return a + b;
    }

    public int sum(int a, int b) {
        return a + b;
    }

    public int sum(int a, int b, int c) {
        return a + b + c;
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext context) {
    }
}
