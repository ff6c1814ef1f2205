package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void passwordLoginOpensMainWithTheUsersValues() {
        Intent next = Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王经理", Global.global_yhmc);
        assertEquals("Z001", Global.global_zydm);
    }
}
