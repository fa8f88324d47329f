/*
 * Gives the gateway tests a class with overloads, int and long arrays, boxed and java.sql.Date
 * parameters, and an exception path. The base set by the int constructor is added into both add
 * overloads. The private total and the lambda inside twice exist so that the proxy test can check
 * that only public members are generated.
 */
package demo;

import java.util.Arrays;

/** A small class for the gateway to generate proxies for (README example and tests). */
public class Calculator {

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int base;

    public Calculator() {
    }

    public Calculator(int base) {
        this.base = base;
    }

    public int add(int a, int b) {
        return base + a + b;
    }

    public int add(int a, int b, int c) {
        return base + a + b + c;
    }

    public long dot(int[] a, int[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += (long) a[i] * b[i];
        return sum;
    }

    public long sum(long[] xs) {
        return total(xs);
    }

    /**
     * Private, so it is reached only through sum.
     */
    private long total(long[] xs) {
        return Arrays.stream(xs).sum();
    }

    public long[] twice(long[] xs) {
        return Arrays.stream(xs).map(x -> 2 * x).toArray();
    }

    public int divide(int a, int b) {
        // A zero divisor throws ArithmeticException.
        return a / b;
    }

    public double average(int[] values) {
        double sum = 0;
        for (int v : values)
            sum += v;
        // An empty array gives 0.0 / 0, which is NaN, not an exception.
        return sum / values.length;
    }

    public boolean isPositive(double x) {
        return x > 0;
    }

    public String greet(String name) {
        return "Hello, " + name;
    }

    public String[] words(String text) {
        return text.split(" ");
    }

    public String label(Long n, Character c) {
        return n + " " + c;
    }

    public java.sql.Date nextDay(java.sql.Date day) {
        return java.sql.Date.valueOf(day.toLocalDate().plusDays(1));
    }
}
