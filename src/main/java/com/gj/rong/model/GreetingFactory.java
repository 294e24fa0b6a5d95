/*
 * Turns server-supplied greeting texts into Greeting objects, and falls back to built-in lines
 * when nothing came back.
 */
package com.gj.rong.model;

import com.gj.basemodule.model.UserInfoConfig;

import java.util.ArrayList;
import java.util.List;

public class GreetingFactory {
    /**
     * Each input string becomes one Greeting, in input order. A null list throws in the for-each.
     * For example, ["a","b"] yields two greetings and no defaults.
     */
    public static List<Greeting> createGreetingList(List<String> greetings) {
        List<Greeting> greetingList = new ArrayList<>();
        for (String text : greetings) {
            Greeting greeting = new Greeting(text);
            greetingList.add(greeting);
        }
        // The defaults are added only when the input list was empty. The logged-in user's sex
        // value picks the set: 1 takes the first five lines and any other value takes the second
        // five.
        if (greetingList.isEmpty()) {
            if (UserInfoConfig.getInstance().sex == 1) {
                greetingList.add(new Greeting("人总是会变的，从一开始的喜欢你，到后来的更喜欢你"));
                greetingList.add(new Greeting("好好照顾自己，不行就让我来照顾你"));
                greetingList.add(new Greeting("脑子真神奇，忙的要死，也要留个小缝儿想你"));
                greetingList.add(new Greeting("嗨，你最喜欢的一部电影是?"));
                greetingList.add(new Greeting("别人再好都是别人的，我不一样，我是你?"));
            } else {
                greetingList.add(new Greeting("直接点，我撩你行不行"));
                greetingList.add(new Greeting("小哥哥，你喜欢什么样子的女生呢？"));
                greetingList.add(new Greeting("我的笑可以给每个人，但我的爱只能给你"));
                greetingList.add(new Greeting("如果时间能倒退，你最想做什么？"));
                greetingList.add(new Greeting("可不可以做你的小公主，只吃糖不吃苦？"));
            }
        }
        return greetingList;
    }
}
