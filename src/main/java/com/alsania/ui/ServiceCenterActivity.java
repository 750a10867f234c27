package com.alsania.ui;

/**
 * Customer service centre: a web page shown like HtmlDisplayActivity, from the "title" and "url"
 * extras.
 */
public class ServiceCenterActivity extends HtmlDisplayActivity {
}
