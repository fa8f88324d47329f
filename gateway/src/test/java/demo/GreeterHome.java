/*
 * Home interface whose create(String) hands a Greeter back to the caller.
 */
package demo;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GreeterHome extends EJBHome {
    Greeter create(String greeting) throws CreateException, RemoteException;
}
