package stubs.monitor;

public class MonitorStub {
    public static void main(String[] args) {
    }
}
