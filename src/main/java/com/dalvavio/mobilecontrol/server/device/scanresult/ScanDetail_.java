/*
 * Static JPA metamodel for ScanDetail: the persistence provider fills these attributes when it
 * initializes the metamodel, and criteria queries use them to refer to ScanDetail's attributes by
 * typed field rather than by string. The fields stay null until that initialization has run.
 */
package com.dalvavio.mobilecontrol.server.device.scanresult;

import com.dalvavio.mobilecontrol.server.jpa.Base_;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ScanDetail.class)
public class ScanDetail_ extends Base_ {

    public static volatile SingularAttribute<ScanDetail, Long> scanDetailId;

    public static volatile SingularAttribute<ScanDetail, Date> name;

    public static volatile SingularAttribute<ScanDetail, String> identifier;

    public static volatile SingularAttribute<ScanDetail, String> version;

    public static volatile SingularAttribute<ScanDetail, String> threatName;

    public static volatile SingularAttribute<ScanDetail, String> threatId;

    public static volatile SingularAttribute<ScanDetail, String> threatType;

    public static volatile SingularAttribute<ScanDetail, String> threatLink;

    public static volatile SingularAttribute<ScanDetail, Date> addedToQuarantine;

    public static volatile SingularAttribute<ScanDetail, ScanResult> scanResult;
}
