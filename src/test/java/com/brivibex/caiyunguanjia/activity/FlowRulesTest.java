/*
 * Drives the flow screens through their refusals: each test fills a form or dialog only partly,
 * taps save or OK, and asserts the toast that comes back, then checks that nothing was started or
 * stored. The flow list comes from FlowJobsTest, activities are started through ProductJobsTest,
 * and toasts are read through ProductRulesTest. The private save helper moves the clock on before
 * every tap so that closely repeated saves are not swallowed.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.FlowDetailsBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The rules and error paths the flow jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FlowRulesTest {

    @Test
    public void emptyRequiredFieldsOfAFlowGetTheAppsMessagesInOrderAndSendNothing() throws Exception {
        // The unique name lets the final lookup in the store tell this unsaved flow apart from
        // flows that other tests leave behind.
        String name = ProductJobsTest.unique("未保存流程");
        FlowManagerActivity list = FlowJobsTest.flowList();
        list.findViewById(R.id.fm_tv_add).performClick();
        AddFlowActivity form = ProductJobsTest.start(AddFlowActivity.class, Shadows.shadowOf(list).getNextStartedActivity());

        // The saves follow the order in which the form checks its fields. Each save expects the
        // message for only the first field still empty, so filling one field between saves walks
        // through all four messages.
        save(form, "请选择收费项目");
        ProductJobsTest.pick(form, R.id.add_flow_tv_subject, "税务筹划");
        save(form, "请输入流程名称");
        ((EditText) form.findViewById(R.id.add_flow_et_name)).setText(name);
        save(form, "请输入流程步数");
        ((EditText) form.findViewById(R.id.add_flow_et_step)).setText("1");
        save(form, "请选择创建时间");

        // No started activity and no stored flow under the name show that none of the refused
        // saves got past the form.
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
        assertNull(FlowJobsTest.stored(name));
    }

    @Test
    public void aStepNeedsItsNameAndItsLinkToTheNextStepAndSendsNothingWithout() throws Exception {
        JsonObject flow = FlowJobsTest.backOffice(ProductJobsTest.unique("步骤流程"), System.currentTimeMillis());
        FlowJobsTest.flowList();
        // 如 AddFlowActivity 新增流程后所传
        FlowDetailsBean bean = new FlowDetailsBean();
        // The step screen receives only the lcid of the flow seeded above and an lcbz value, the
        // same way the add screen hands the bean on.
        bean.setLcid(flow.get("lcid").getAsString());
        bean.setLcbz("2");
        AddStepActivity steps = ProductJobsTest.start(AddStepActivity.class, new Intent().putExtra("bean", bean));

        steps.findViewById(R.id.add_step_tv_save).performClick();
        ProductRulesTest.toast("请输入步骤名称");
        ((EditText) steps.findViewById(R.id.add_step_et_name)).setText("新步骤");
        // The second save tap comes straight after the first, so the clock is moved on before it;
        // otherwise the guard could drop the tap and no toast would appear.
        Backend.later();
        steps.findViewById(R.id.add_step_tv_save).performClick();
        ProductRulesTest.toast("请选择与下环节");

        assertFalse(steps.isFinishing());
        // The flow still has only the two entries backOffice gave it, so neither refused save
        // added a step.
        assertEquals(Arrays.asList("准备:0", "办理:1"), FlowJobsTest.storedSteps(flow));
    }

    @Test
    public void aDateFilterWithoutAnEndDateIsRefused() {
        FlowManagerActivity list = FlowJobsTest.flowList();
        // The row count before filtering, so the last assert can show that the refused filter left
        // the list unchanged.
        int shown = FlowJobsTest.names(list).size();
        list.findViewById(R.id.fm_tv_create_time).performClick();
        // OK is tapped while no end date has been picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        ProductRulesTest.toast("请选择结束时间");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown, FlowJobsTest.names(list).size());
    }

    /** Taps 保存 (past the one-second guard) and waits for the message. */
    private static void save(AddFlowActivity form, String message) throws InterruptedException {
        Backend.later();
        form.findViewById(R.id.add_flow_tv_save).performClick();
        ProductRulesTest.toast(message);
    }
}
