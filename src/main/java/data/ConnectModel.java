package data;

/** One source of an item: its name and the stream URL it plays. */
public final class ConnectModel {
    public String name;
    public String url;

    public ConnectModel(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
