/*
 * JPA static metamodel for the Transition entity: the persistence provider fills each static
 * attribute at startup, so Criteria queries can refer to Transition's fields through typed
 * constants instead of strings. Attributes shared with other entities come from Base_. Each
 * field's name and type must match the entity's persistent field, and a field the provider cannot
 * match stays null.
 */
package com.dalvavio.mobilecontrol.server.transition;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.jpa.Base_;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.transition.taskbundle.TaskBundleTransitionTask;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Transition.class)
public class Transition_ extends Base_ {
    /**
     * The fields are volatile because the provider assigns them at runtime, and threads that read
     * them later must see those writes.
     */
    public static volatile SingularAttribute<Transition, Long> transitionId;
    public static volatile SingularAttribute<Transition, Customer> customer;
    public static volatile SingularAttribute<Transition, Device> device;
    public static volatile SingularAttribute<Transition, TransitionType> transitionType;
    public static volatile SingularAttribute<Transition, String> name;
    public static volatile SingularAttribute<Transition, Integer> status;
    public static volatile SingularAttribute<Transition, Integer> errorCode;
    public static volatile SingularAttribute<Transition, Date> scheduledDate;
    public static volatile SingularAttribute<Transition, Date> executionDate;
    public static volatile SingularAttribute<Transition, String> executorNode;
    public static volatile SingularAttribute<Transition, ManagedObjectRevision> managedObjectRevision;

    public static volatile SingularAttribute<Transition, TransitionCreator> transitionCreator;

    public static volatile ListAttribute<Transition, TransitionHistory> transitionHistories;
    /**
     * The map is keyed by String, which is the type of the constants in TransitionPropertyKeys,
     * and each of its values is a TransitionProperty.
     */
    public static volatile MapAttribute<Transition, String, TransitionProperty> transitionProperties;
    public static volatile SingularAttribute<Transition, TaskBundleTransitionTask> associatedTaskBundleTask;
}
