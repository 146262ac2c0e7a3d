/*
 * JPA entity for one device model, identified by the triple of platform, manufacturer and model,
 * with an optional display name and manufacturer name that stay null until filled in. The three
 * named queries list every row, list the rows whose display name and manufacturer name are both
 * still null, or find the row for one exact triple.
 */
package com.dalvavio.mobilecontrol.server.devicemodel;

import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The unique constraint makes a second insert of the same triple fail in the database, so callers
 * should look the triple up first with the by-platform-manufacturer-model query.
 */
@Entity
@Table(name = "devicemodel", uniqueConstraints = {
        @UniqueConstraint(columnNames = {"platform","manufacturer","model"})
})
@NamedQueries({
        // The unresolved query needs both optional names to be null, so a row with only one of
        // them set is not returned. The lookup query binds paramPlat, paramManu and paramModel,
        // and the unique constraint limits it to at most one row.
        @NamedQuery(name = DeviceModel.NQ_SELECT_ALL, query = "select this from DeviceModel this"),
        @NamedQuery(name = DeviceModel.NQ_SELECT_UNRESOLVED, query = "select this from DeviceModel this where this.displayName is null and this.manufacturerName is null"),
    @NamedQuery(name = DeviceModel.NQ_SELECT_BY_PLATFORM_MANUFACTURER_MODEL, query = "select this from DeviceModel this where this.platform=:paramPlat and this.manufacturer=:paramManu and this.model=:paramModel")
})
public class DeviceModel extends Base {

    private static final long serialVersionUID = 876885162710118859L;
    // These names must match the NamedQuery annotations above, because callers pass them to
    // createNamedQuery.
    public static final String NQ_SELECT_ALL = "DeviceModel.selectAll";
    public static final String NQ_SELECT_UNRESOLVED = "DeviceModel.selectUnresolved";
    public static final String NQ_SELECT_BY_PLATFORM_MANUFACTURER_MODEL = "DeviceModel.selectByPlatformManufacturerModel";
    public static final String MANUFACTURER_APPLE = "apple";
    
    // With identity generation the id stays null until the insert is flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "devicemodelid")
    private Long deviceModelId;
    
    // The enum is stored by constant name, so renaming an OsPlatform constant leaves existing rows
    // unreadable.
    @Basic
    @Column(name = "platform", nullable = false)
    @Enumerated(EnumType.STRING)
    private OsPlatform platform;
    
    // The 100-character limit is checked by bean validation and also by the column length.
    @Column(name = "manufacturer", nullable = false, length = 100)
    @Size(max = 100)
    @NotNull
    private String manufacturer;
    
    @Column(name = "model", nullable = false, length = 100)
    @Size(max = 100)
    @NotNull
    private String model;
    
    // Null here, together with a null manufacturerName, marks the row as unresolved.
    @Column(name = "displayname", nullable = true, length = 100)
    @Size(max = 100)
    private String displayName;
    
    @Column(name = "manufacturername", nullable = true, length = 100)
    @Size(max = 100)
    private String manufacturerName;

    public Long getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(Long deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public OsPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    @Override
    public String toString() {
        // Null fields are skipped, but each present field except the last keeps its ", ". For
        // example, with only deviceModelId 5 set, the result is "DeviceModel [deviceModelId=5, ]".
        return "DeviceModel [" 
                + (deviceModelId != null ? "deviceModelId=" + deviceModelId + ", " : "")
                + (platform != null ? "platform=" + platform + ", " : "")
                + (manufacturer != null ? "manufacturer=" + manufacturer + ", " : "")
                + (model != null ? "model=" + model + ", " : "")
                + (displayName != null ? "displayName=" + displayName + ", " : "")
                + (manufacturerName != null ? "manufacturerName=" + manufacturerName : "") + "]";
    }

}
