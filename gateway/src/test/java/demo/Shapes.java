/*
 * Gives the gateway tests methods that take beans, concrete collection classes and maps, and that
 * return beans, lists and maps. sorted and xs copy their input into a TreeMap, so the printed text
 * is in key order whatever the HashMap order. mixed returns a list whose elements have unrelated
 * types.
 */
package demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Methods taking and returning beans and collections (README example and tests). */
public class Shapes {

    public Point shift(int d, Point p) {
        Point q = new Point();
        q.setX(p.getX() + d);
        q.setY(p.getY() + d);
        return q;
    }

    public Point move(Point p, int d) {
        // Takes the same values as shift but with the argument order swapped, so both
        // bean-then-int and int-then-bean get exercised.
        return shift(d, p);
    }

    public int count(ArrayList<String> list) {
        return list.size();
    }

    public String sorted(HashMap<String, String> m) {
        return new TreeMap<>(m).toString();
    }

    public List<String> words(String text) {
        return Arrays.asList(text.split(" "));
    }

    public Map<String, String> describe(Point p) {
        Map<String, String> m = new TreeMap<>();
        m.put("x", "" + p.getX());
        m.put("y", "" + p.getY());
        return m;
    }

    public Tag last(ArrayList<Tag> tags) {
        // An empty list throws IndexOutOfBoundsException, since the index would be -1.
        return tags.get(tags.size() - 1);
    }

    public String xs(HashMap<String, Point> points) {
        Map<String, Integer> m = new TreeMap<>();
        points.forEach((k, p) -> m.put(k, p.getX()));
        return m.toString();
    }

    /**
     * The list holds a Point and a String, whose classes share only Object.
     */
    public List<Object> mixed(Point p) {
        return Arrays.asList(p, "label");
    }
}
