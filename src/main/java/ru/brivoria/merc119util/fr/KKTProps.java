package ru.brivoria.merc119util.fr;

public class KKTProps {
    public String name;         //Наименование ККТ
    public String fact_num;     //Заводской номер ККТ
    public String ip;           //IP-адрес ККТ
    public int port;            //Порт ККТ
    public String login;        //Логин
    public String pass;         //Пароль
    public String conn_pass;    //Пароль для соединения с сервером (on-line подключение).

    public KKTProps() {
        setDefaults();
    }

    public void setDefaults() {
        name = "";
        fact_num = "";
        ip = "";
        port = 0;
        login = "";
        pass = "";
        conn_pass = "";
    }

    /**
     * Copies field by field. Every field is a String or an int, so later changes to props do not
     * reach this object. A null props throws.
     */
    public void copyFrom(KKTProps props) {
        name = props.name;
        fact_num = props.fact_num;
        ip = props.ip;
        port = props.port;
        login = props.login;
        pass = props.pass;
        conn_pass = props.conn_pass;
    }
}
