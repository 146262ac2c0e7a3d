/*
 * JPA static metamodel for TaskBundleTransition that gives typed attribute handles for criteria
 * queries. The persistence provider fills these static fields, and the inherited attributes come
 * from Transition_.
 */
package com.dalvavio.mobilecontrol.server.transition.taskbundle;

import com.dalvavio.mobilecontrol.server.transition.Transition_;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TaskBundleTransition.class)
public class TaskBundleTransition_ extends Transition_ {

    public static volatile SingularAttribute<TaskBundleTransition, TaskBundleTransitionTask> currentTask;
    public static volatile ListAttribute<TaskBundleTransition, TaskBundleTransitionTask> tasks;
}
