package com.caldanor.imp;

import android.app.Application;

/**
 * 应用引擎的 Application 基类，应用的 Application(NativeApplication)继承它
 */
public class ImpApplication extends Application {
}
