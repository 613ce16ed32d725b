package com.app.share.model;

/**
 * A peer on the hotspot. Its address on the hotspot identifies it: the access point's client list
 * and the connection's device report name the same peer by the same IP, while the name may repeat
 * and the MAC may be unknown.
 */
public class DeviceInfo {

    private String ip;
    private String mac;
    private String name;
    private String pic;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Path of the peer's picture as saved on this device. */
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;
        String other = ((DeviceInfo) o).ip;
        return ip == null ? other == null : ip.equals(other);
    }

    @Override
    public int hashCode() {
        return ip == null ? 0 : ip.hashCode();
    }
}
