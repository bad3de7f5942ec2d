/*
 * Lists four workflow events, from process start through task and activity to process completion.
 */
package cn.zalrabex.util.enums;

public enum FlowEventType{
		
	/**
     * 流程启动
     */
	PROCESS_STARTED,
	
    /**
     * 任务完成
     */
	TASK_COMPLETED,
	
    /**
     * 活动启动（待办任务产生）
     */
	ACTIVITY_STARTED,
	
    /**
     * 流程完成
     */
	PROCESS_COMPLETED
}
