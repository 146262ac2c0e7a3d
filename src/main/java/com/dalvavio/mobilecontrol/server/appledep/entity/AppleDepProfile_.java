/*
 * Static JPA metamodel for AppleDepProfile, which Criteria queries use to refer to its persistent
 * fields in a typed way. depDevices is a ListAttribute so queries can join from a profile to its
 * devices. The boolean columns appear as Boolean attributes. devicesCount and newProfile are
 * absent because they are transient.
 */
package com.dalvavio.mobilecontrol.server.appledep.entity;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.jpa.Base_;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AppleDepProfile.class)
public class AppleDepProfile_ extends Base_ {

    public static volatile SingularAttribute<AppleDepProfile, Long> profileId;
    public static volatile SingularAttribute<AppleDepProfile, String> profileUUID;
    public static volatile SingularAttribute<AppleDepProfile, Customer> customer;
    public static volatile ListAttribute<AppleDepProfile, AppleDepDevice> depDevices;
    public static volatile SingularAttribute<AppleDepProfile, String> profileName;
    public static volatile SingularAttribute<AppleDepProfile, String> description;
    public static volatile SingularAttribute<AppleDepProfile, DeviceGroup> deviceGroup;
    public static volatile SingularAttribute<AppleDepProfile, String> json;
    public static volatile SingularAttribute<AppleDepProfile, Boolean> userAuthentication;
    public static volatile SingularAttribute<AppleDepProfile, Boolean> installClientAfterEnrollment;

}
