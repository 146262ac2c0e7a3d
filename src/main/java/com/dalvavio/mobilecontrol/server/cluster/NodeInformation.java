/*
 * Persists one row per cluster node in the nodeinformation table, keyed by node name, holding the
 * node's last report time and details of its host, JVM and software version. ClusterNodeController
 * in this document looks up the row for its own node, refreshes its fields and persists a new row
 * only when none exists. It then runs the two named queries with a cut-off time to list active
 * nodes and remove stale ones. The machine memory and CPU description fields are transient and
 * exist only in memory.
 */
package com.dalvavio.mobilecontrol.server.cluster;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

@NamedQueries({
    // Both queries take one date as param1 and compare strictly, so a row whose lastConnect equals
    // the cut-off is returned by neither. The controller passes the current time minus 120 seconds
    // to both.
    @NamedQuery(name = NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_LOWER_THAN, query = "SELECT this from NodeInformation this where this.lastConnect < :param1"),
    @NamedQuery(name = NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_GREATER_THAN, query = "SELECT this from NodeInformation this where this.lastConnect > :param1")
})
@Entity
@Table(name = "nodeinformation")
public class NodeInformation implements Serializable
{
    public static final String NQ_SELECT_ALL_LAST_CONNECT_LOWER_THAN = "NodeInformation.selectAllLastConnectLowerThan";

    public static final String NQ_SELECT_ALL_LAST_CONNECT_GREATER_THAN = "NodeInformation.selectAllLastConnectGreaterThan";

    protected static final long serialVersionUID = -2176233806358533152L;

    // The node name is the primary key, so em.find by node name returns at most one row per node.
    // It must be set before the entity is persisted.
    @Id
    @Column(name = "nodename")
    @Size(max = 255)
    private String nodeName;

    // The column is not nullable, so a new entity needs a last-connect time before it is
    // persisted. Both named queries filter on this column.
    @Column(name = "lastconnect", nullable = false)
    private Date lastConnect;

    @Column(name = "version")
    @Size(max = 100)
    private String version;

    @Column(name = "hostname")
    @Size(max = 255)
    private String hostName;

    // Holds the maximum JVM heap in whole megabytes. The controller divides Runtime.maxMemory by
    // 1024 twice, so 536870912 bytes becomes 512, and leaves the field unchanged when the reported
    // maximum is not positive.
    @Column(name = "processmaxmemorymbyte")
    private Long processMaxMemoryMbyte;

    @Column(name = "javavendor")
    @Size(max = 255)
    private String javaVendor;

    @Column(name = "javaversion")
    @Size(max = 255)
    private String javaVersion;

    @Column(name = "osdescription")
    @Size(max = 255)
    private String osDescription;

    @Column(name = "osarch")
    @Size(max = 255)
    private String osArch;

    @Column(name = "ospatchlevel")
    @Size(max = 255)
    private String osPatchLevel;

    // This field is transient, so it is never written to or loaded from the table and stays null
    // unless set in memory after loading.
    @Transient
    private Long machineTotalMemoryMbyte;

    @Transient
    private String cpuDescription;

    public Date getLastConnect()
    {
        return lastConnect;
    }

    // The setter is protected, so only this package, which holds the controller, or a subclass can
    // change the last-connect time.
    protected void setLastConnect(Date lastConnect)
    {
        this.lastConnect = lastConnect;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    @Transient
    public Long getMachineTotalMemoryMbyte()
    {
        return machineTotalMemoryMbyte;
    }

    @Transient
    public void setMachineTotalMemoryMbyte(Long machineTotalMemoryMbyte)
    {
        this.machineTotalMemoryMbyte = machineTotalMemoryMbyte;
    }

    public String getHostName()
    {
        return hostName;
    }

    protected void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getJavaVersion()
    {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion)
    {
        this.javaVersion = javaVersion;
    }

    public String getOsDescription()
    {
        return osDescription;
    }

    public void setOsDescription(String osDescription)
    {
        this.osDescription = osDescription;
    }

    public String getOsPatchLevel()
    {
        return osPatchLevel;
    }

    public void setOsPatchLevel(String osPatchLevel)
    {
        this.osPatchLevel = osPatchLevel;
    }

    public String getOsArch()
    {
        return osArch;
    }

    public void setOsArch(String osArch)
    {
        this.osArch = osArch;
    }

    public String getJavaVendor()
    {
        return javaVendor;
    }

    public void setJavaVendor(String javaVendor)
    {
        this.javaVendor = javaVendor;
    }

    public Long getProcessMaxMemoryMbyte()
    {
        return processMaxMemoryMbyte;
    }

    public void setProcessMaxMemoryMbyte(Long processMaxMemoryMbyte)
    {
        this.processMaxMemoryMbyte = processMaxMemoryMbyte;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    @Transient
    public String getCpuDescription()
    {
        return cpuDescription;
    }

    @Transient
    public void setCpuDescription(String cpuDescription)
    {
        this.cpuDescription = cpuDescription;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("NodeInformation [");
        // Only the first four fields are guarded: each is omitted when null. The remaining fields
        // are always printed and show "null" when unset, so nodeName "n1" with everything else
        // null gives "NodeInformation [nodeName=n1, machineTotalMemoryMbyte=null,
        // processMaxMemoryMbyte=null, ...]".
        if (lastConnect != null)
        {
            builder.append("lastConnect=");
            builder.append(lastConnect);
            builder.append(", ");
        }
        if (nodeName != null)
        {
            builder.append("nodeName=");
            builder.append(nodeName);
            builder.append(", ");
        }
        if (version != null)
        {
            builder.append("version=");
            builder.append(version);
            builder.append(", ");
        }
        if (hostName != null)
        {
            builder.append("hostname=");
            builder.append(hostName);
            builder.append(", ");
        }
        builder.append("machineTotalMemoryMbyte=");
        builder.append(machineTotalMemoryMbyte);
        builder.append(", processMaxMemoryMbyte=");
        builder.append(processMaxMemoryMbyte);
        builder.append(", javaVendor=");
        builder.append(javaVendor);
        builder.append(", javaVersion=");
        builder.append(javaVersion);
        builder.append(", osDescription=");
        builder.append(osDescription);
        builder.append(", osArch=");
        builder.append(osArch);
        builder.append(", osPatchLevel=");
        builder.append(osPatchLevel);
        builder.append("]");
        return builder.toString();
    }

}
