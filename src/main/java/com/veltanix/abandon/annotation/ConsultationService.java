/*
 * Records a page's icon, title, title colour, optional description and sort position on its class.
 */
package com.veltanix.abandon.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime and allowed only on types, so reflection can read these values.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConsultationService {
    //页面image id
    int icon();

    //页面标题
    String title();

    //页面标题color id
    int color();

    //页面描述
    String desc() default "";

    //页面描述是否为图片
    int isImage();

    //排序
    int sort();
}
