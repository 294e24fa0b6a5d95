/*
 * A test screen that hosts a ChatGiftPlayFragment in containerGift. Each tap on btnSend builds a
 * RoomCustomExtra for one of three sample gifts, chosen at random, and passes it to the fragment's
 * showGift. createExtra gives each builder a message with empty sender, receiver and gift objects
 * to fill in, and the combo and gift counts are random.
 */
package com.gj.rong.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.utils.FragmentUtils;
import com.gj.rong.R;
import com.gj.rong.room.message.RoomCustomExtra;
import com.gj.rong.room.message.RoomGiftInfo;
import com.gj.rong.room.message.SimpleUserInfo;

import java.util.Random;

public class TestGiftActivity extends BaseMFragmentActivity {
    @Nullable
    private ChatGiftPlayFragment giftPlayFragment;

    /**
     * Drives both the choice of sample gift and the random combo and gift counts.
     */
    private Random random = new Random();

    public static void start(Context context) {
        context.startActivity(new Intent(context, TestGiftActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_gift;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void setupFragment() {
        // The fragment manager's copy in containerGift is used when one exists, so a second
        // fragment is not added on top of it.
        giftPlayFragment = (ChatGiftPlayFragment) getSupportFragmentManager().findFragmentById(R.id.containerGift);
        if (giftPlayFragment == null) {
            giftPlayFragment = ChatGiftPlayFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), giftPlayFragment, R.id.containerGift);
        }
    }

    @Override
    protected void initListeners() {
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRandomGift();
            }
        });
    }

    private void sendRandomGift() {
        // nextInt(100) yields 0 to 99, and taking it modulo 3 gives 34 values for case 0 (0, 3,
        // ... 99) and 33 each for cases 1 and 2, so the split is close to even.
        int type = random.nextInt(100);
        type = type % 3;

        RoomCustomExtra extra;
        switch (type) {
            case 0:
                extra = buildPlayerGift();
                break;
            case 1:
                extra = buildOtherPlayerGift();
                break;
            // Reached only when type is 2.
            default:
                // xin dong
                extra = buildCustomGift();
                break;
        }

        // Relies on setupFragment having already assigned giftPlayFragment.
        giftPlayFragment.showGift(extra);
    }

    private RoomCustomExtra buildPlayerGift() {
        RoomCustomExtra player = createExtra();
        player.user.headPic = "http://cdn.example/social/head_pic/avatar_1.jpg";
        player.user.nickname = "10000001哈";
        player.user.uid = "10000001";
        player.toUser.nickname = "TestUserA";
        // comboNum and giftNum are drawn independently, each from 0 to 9998.
        player.gift.comboNum = random.nextInt(9999);
        player.gift.giftId = 4193;
        player.gift.giftNum = random.nextInt(9999);
        player.gift.giftName = "娃哈哈";
        player.gift.imagePreview = "https://cdn.example/pc/v3/img/gifts/activity/4793.png";
        return player;
    }

    private RoomCustomExtra buildOtherPlayerGift() {
        RoomCustomExtra other = createExtra();
        other.user.headPic = "http://cdn.example/social/head_pic/avatar_1.jpg";
        other.user.nickname = "10000002一";
        other.user.uid = "10000002";
        other.toUser.nickname = "TestUserB";
        other.gift.comboNum = random.nextInt(9999);
        other.gift.giftId = 4193;
        other.gift.giftNum = random.nextInt(9999);
        other.gift.giftName = "娃哈哈";
        other.gift.imagePreview = "http://cdn.example/pc/v3/img/gifts/preview/283.png";
        return other;
    }

    private RoomCustomExtra buildCustomGift() {
        RoomCustomExtra custom = createExtra();
        custom.user.headPic = "http://cdn.example/social/head_pic/avatar_1.jpg";
        custom.user.nickname = "1000003走";
        custom.user.uid = "1000003";
        // This sample sets toUser to null, unlike the other two, so showGift receives a message
        // with no receiver.
        custom.toUser = null;
        custom.gift.comboNum = random.nextInt(9999);
        custom.gift.giftId = 110;
        custom.gift.giftNum = random.nextInt(9999);
        custom.gift.giftName = "怦然心动";
        custom.gift.imagePreview = "http://cdn.example/pc/v3/img/gifts/preview/110.png";
        return custom;
    }

    /**
     * Fills gift, toUser and user with new objects, so the builders can set their fields directly
     * without null checks.
     */
    private RoomCustomExtra createExtra() {
        RoomCustomExtra custom = new RoomCustomExtra();
        custom.gift = new RoomGiftInfo();
        custom.toUser = new SimpleUserInfo();
        custom.user = new SimpleUserInfo();
        return custom;
    }
}
