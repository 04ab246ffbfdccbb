/*
 * Holds one sale line's parameters as public mutable fields: product, quantity, price, tax and
 * payment codes, agent, marking and origin data. The constructor calls setDefaults after the field
 * initializers run, so the values set there win; for example, productName becomes "Новый товар"
 * rather than "".
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

public class AddSaleParams {

    public AddSaleParams() {
        setDefaults();
    }

    /**
     * Fresh PayAgent, ProdMarkedParams and list objects replace the old ones, so references taken
     * earlier keep their old contents.
     */
    public void setDefaults() {
        productName = "Новый товар";
        qty = 1.0;
        taxCode = 6;
        paymentFormCode = 4;
        productTypeCode = 1;
        price = 0.0;
        sum = 0.0;
        payAgentPresent = false;
        payAgent = new PayAgent();
        additionalAttribute = "";
        measureUnit = 0;
        marked = false;
        markedParams = new ProdMarkedParams();
        industryAttributes = new ArrayList<IndustryAttribute>();
        countryOfOrigin = "";
        customsDeclaration = "";
        exciseAmount = 0.0;
        addInfo = "";
    }

    public String	productName = "";
    public double	qty = 1;
    public int		taxCode = 6;
    public int		paymentFormCode = 4;
    public int		productTypeCode = 1;
    public double	price = 0.0;
    /**
     * sum is not derived here; with the defaults it stays 0.0 even though qty is 1.0.
     */
    public double	sum = 0.0; //цена*qty
    public boolean	payAgentPresent = false;	//есть информация об агенте
    public PayAgent payAgent = new PayAgent();

    public String additionalAttribute; 	//доп реквизит предмета

    public int measureUnit = 0;			//мера количества

    public boolean 			marked = false;
    public ProdMarkedParams	markedParams = new ProdMarkedParams();


    public ArrayList<IndustryAttribute> industryAttributes = new ArrayList<IndustryAttribute>();

    public String 	countryOfOrigin = "";
    public String	customsDeclaration = "";
    public double	exciseAmount = 0.0;
    public String addInfo = "";
}
