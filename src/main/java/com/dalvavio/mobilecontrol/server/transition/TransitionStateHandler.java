/*
 * Reacts to a transition whose status is in TransitionUtils.FINAL_TRANSITON_STATES and does
 * nothing for any other status. The transition first gets an execution date, and then the path
 * splits. A standalone transition may update the device's self-provisioning state, triggers a
 * compliance check and starts the device's next delayed transition. A transition inside a task
 * bundle either fails the whole bundle, starts the bundle's next waiting task or completes the
 * bundle. All changes are made through entity setters within the caller's transaction, so nothing
 * is written unless that transaction commits.
 */
package com.dalvavio.mobilecontrol.server.transition;

import com.dalvavio.mobilecontrol.server.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.device.SSPState;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.transition.taskbundle.TaskBundleTransitionTask;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class TransitionStateHandler {

    @Inject
    private Logger logger;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    @PersistenceContext
    private EntityManager em;

    // MANDATORY makes the container reject a call that has no active transaction, so this must be
    // invoked from transactional code.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionState(Transition transition){
        if(TransitionUtils.FINAL_TRANSITON_STATES.contains(transition.getStatus())){
            handleFinalState(transition);
        }

    }

    // The execution date is stamped before branching, so both kinds of transition record when they
    // ended.
    private void handleFinalState(Transition transition) {
        logger.debug("handleFinalState()");
        transition.setExecutionDate(new Date());
        if(transition.getAssociatedTaskBundleTask()==null){
            handleFinalStateNonTaskbundleTransition(transition);
        }else{
            handleFinalStateTransitionPartOfTaskbundle(transition);
        }
    }

    // Only status -3 and status 100 have a branch here; any other final status of a bundle member
    // leaves the bundle unchanged, apart from the execution date already set on the
    // sub-transition.
    private void handleFinalStateTransitionPartOfTaskbundle(Transition transition) {
        logger.debug("handleFinalStateTransitionPartOfTaskbundle()");
        TaskBundleTransition taskBundleTransition = transition.getAssociatedTaskBundleTask().getTaskBundleTransition();
        if(Integer.valueOf(-3).equals(transition.getStatus())){
            logger.info(taskBundleTransition.getCurrentTask()+" of "+taskBundleTransition+" has failed");
            //The sub transition has failed => set the taskbundle as failed
            taskBundleTransition.updateTransitionState(8, 0, "system");
            // The bundle has just been moved to state 8; it now loses its current task and gets
            // its execution date before its last update to -3. The success path below follows the
            // same sequence but ends in 100.
            taskBundleTransition.setCurrentTask(null);
            taskBundleTransition.setExecutionDate(new Date());

            taskBundleTransition.updateTransitionState(-3, -10, "system");
            // Compliance is checked before the SSP state changes. As on the success path, the
            // next delayed transition is started once the bundle has ended.
            complianceCheckerBean.checkDeviceCompliance(taskBundleTransition.getDevice());

            // The SSP state is overwritten only when the device already has one, so a device with
            // no SSP state keeps null.
            if (taskBundleTransition.getDevice().getSspState() != null) {
                taskBundleTransition.getDevice().setSspState(SSPState.SELFPROVISIONING_FAILED);
            }
            TransitionUtils.startNextDelayedTransition(transition.getDevice(),em,logger);
        }else if(Integer.valueOf(100).equals(transition.getStatus())){
            boolean hasMoreTasks = false;
            //The sub transition has finished => start the next task
            for (TaskBundleTransitionTask task : taskBundleTransition.getTasks()) {
                // Tasks are scanned in list order and the first one whose transition is in state
                // 12 is started. For example, with task statuses [100, 12, 12] the second task
                // becomes current and the bundle stays open, while [100, 100] leaves hasMoreTasks
                // false and completes the bundle.
                if(!task.getAssociatedTransition().getStatus().equals(12)){
                    continue;//skip tasks not in state 12
                }
                //start the first task in state 12
                logger.debug("starting "+task+" of "+taskBundleTransition);
                // The started task is rescheduled to now and set to status 0 before it becomes the
                // bundle's current task; the break leaves later waiting tasks for the next time a
                // sub-transition ends with 100.
                task.getAssociatedTransition().setScheduledDate(new Date());
                task.getAssociatedTransition().updateTransitionState(0, 0, "system");
                taskBundleTransition.setCurrentTask(task);
                hasMoreTasks = true;
                break;
            }
            if (!hasMoreTasks) {
                logger.debug(taskBundleTransition + " has no more tasks");
                taskBundleTransition.updateTransitionState(8, 0, "system");
                taskBundleTransition.setCurrentTask(null);
                taskBundleTransition.setExecutionDate(new Date());
                taskBundleTransition.updateTransitionState(100, 0, "system");

                // Here the device is marked finished before the compliance check runs, whereas the
                // failure path checks compliance before it changes the SSP state.
                if (taskBundleTransition.getDevice().getSspState() != null) {
                    taskBundleTransition.getDevice().setSspState(SSPState.SELFPROVISIONING_FINISHED);
                }

                //check if the device is compliant or not
                complianceCheckerBean.checkDeviceCompliance(taskBundleTransition.getDevice());
                //after a taskbundle transition has finished the next transition can be activated
                TransitionUtils.startNextDelayedTransition(transition.getDevice(),em,logger);
            }
        }
    }

    private void handleFinalStateNonTaskbundleTransition(Transition transition) {
        logger.debug("handleFinalStateNonTaskbundleTransition()");
        // The SSP state changes only for an enroll transition created by ssp on a Windows phone or
        // desktop device that already has an SSP state, and only for status -3 or 100. The
        // compliance check and the next delayed start run for every standalone final transition,
        // whatever this condition gives.
        if(TransitionType.enroll.equals(transition.getTransitionType()) &&
                (transition.getDevice().getOs().isWinPhonePlatform() || transition.getDevice().getOs().isWinDesktopPlatform()) &&
                transition.getDevice().getSspState()!=null &&
                TransitionCreator.ssp.equals(transition.getTransitionCreator())){
            if(transition.getStatus().equals(-3)){
                transition.getDevice().setSspState(SSPState.SELFPROVISIONING_FAILED);
            }else if(transition.getStatus().equals(100)){
                transition.getDevice().setSspState(SSPState.SELFPROVISIONING_FINISHED);
            }
        }
        complianceCheckerBean.checkDeviceCompliance(transition.getDevice());
        TransitionUtils.startNextDelayedTransition(transition.getDevice(),em,logger);
    }

}
