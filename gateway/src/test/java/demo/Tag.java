package demo;

/** A bean that the gateway first meets as an element of a list (tests). */
public class Tag {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
