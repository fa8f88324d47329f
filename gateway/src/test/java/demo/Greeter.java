package demo;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** Remote interface of the demo EJB 2 session bean the EJB gateway tests deploy. */
public interface Greeter extends EJBObject {
    String greet(String name) throws RemoteException;

    int add(int a, int b) throws RemoteException;

    int sum(int a, int b) throws RemoteException;

    int sum(int a, int b, int c) throws RemoteException;
}
