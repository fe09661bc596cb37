/*
 * Simple holder for one phrase group, filled through setters. getName and getAlias turn null into
 * "", and getPrice turns null into 0.0, so those getters never return null. getOrderCode returns
 * whatever was set, including null.
 */
package earth.rasull.forestgrass.affirmator.core.model;

public class PhrasesGroup {
    private long id = 0;
    private String name = "";
    private Double price = 0.0;
    private String orderCode;
    private String alias="";
    private int coverPackId = 0;

    public long getId(){
        return id;
    }
    /**
     * The id is stored as a long but this setter takes an int, so it can only set values within
     * int range.
     */
    public void setId(int value){
        id = value;
    }

    public String getName() {
        if (name == null){ return "";}
        return name;
    }

    public Double getPrice() {
        if (price == null){ return 0.0;}
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setName(String name) { this.name = name; }

    public void setOrderCode(String orderCode) { this.orderCode = orderCode; }

    public String getOrderCode() { return orderCode; }

    public void setAlias(String alias) { this.alias = alias; }

    public String getAlias() {
        if (alias == null){ return "";}
        return alias; }

    public void setCoverPackId(int coverPackId){
        this.coverPackId = coverPackId;
    }

    public int getCoverPackId(){
        return coverPackId;
    }
}
