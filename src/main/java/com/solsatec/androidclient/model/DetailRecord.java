package com.solsatec.androidclient.model;

/** One repayment of a day: brand=name, model=capital, year=interest, color=periods, mileage=period, price=management fee, vin=added interest. */
public class DetailRecord {
    private String brand;
    private String model;
    private String year;
    private String color;
    private String mileage;
    private String price;
    private String vin;

    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getMileage() { return mileage; }
    public void setMileage(String mileage) { this.mileage = mileage; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getVin() { return vin; }
    public void setVin(String vin) { this.vin = vin; }
}
