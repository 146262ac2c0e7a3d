/*
 * Static JPA metamodel for AppleDepDevice, with one typed attribute per persistent field, used to
 * build Criteria queries without string field names. The persistence provider assigns these static
 * fields when the persistence unit starts, so they stay null until then.
 */
package com.dalvavio.mobilecontrol.server.appledep.entity;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.jpa.Base_;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AppleDepDevice.class)
public class AppleDepDevice_ extends Base_ {

    public static volatile SingularAttribute<AppleDepDevice, String> serialNumber;
    public static volatile SingularAttribute<AppleDepDevice, String> model;
    public static volatile SingularAttribute<AppleDepDevice, String> description;
    public static volatile SingularAttribute<AppleDepDevice, String> color;
    public static volatile SingularAttribute<AppleDepDevice, String> assetTag;
    public static volatile SingularAttribute<AppleDepDevice, String> profileStatus;
    /**
     * depProfile, customer and device are entity-valued attributes, so Criteria code can join or
     * navigate through them. For example, a query can reach the customer id the same way the JPQL
     * named queries do.
     */
    public static volatile SingularAttribute<AppleDepDevice, AppleDepProfile> depProfile;
    public static volatile SingularAttribute<AppleDepDevice, Date> profileAssignTime;
    public static volatile SingularAttribute<AppleDepDevice, Date> profilePushTime;
    public static volatile SingularAttribute<AppleDepDevice, Date> deviceAssignedDate;
    public static volatile SingularAttribute<AppleDepDevice, String> deviceAssignedBy;
    public static volatile SingularAttribute<AppleDepDevice, String> deviceFamily;
    public static volatile SingularAttribute<AppleDepDevice, String> os;
    public static volatile SingularAttribute<AppleDepDevice, Customer> customer;
    public static volatile SingularAttribute<AppleDepDevice, Device> device;

}
