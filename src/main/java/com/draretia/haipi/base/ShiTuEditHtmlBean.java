/*
 * Holds an HTML string, a description template id and a list of TitlePic objects together, all set
 * through the constructor and read or replaced through getters and setters.
 */
package com.draretia.haipi.base;

import com.draretia.haipi.entity.TitlePic;

import java.util.List;

/**
 * @Description :
 * 实体图的标题和模板码文件
 */
public class ShiTuEditHtmlBean {
    private String html ;
    private String descriptionTemplateId ;
    private List<TitlePic> list ;

    /**
     * The list reference is stored as given, without copying, so later changes the caller makes to
     * that list are visible through getList.
     */
    public ShiTuEditHtmlBean(String html, String descriptionTemplateId, List<TitlePic> list) {
        this.html = html;
        this.descriptionTemplateId = descriptionTemplateId;
        this.list = list;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getDescriptionTemplateId() {
        return descriptionTemplateId;
    }

    public void setDescriptionTemplateId(String descriptionTemplateId) {
        this.descriptionTemplateId = descriptionTemplateId;
    }

    public List<TitlePic> getList() {
        return list;
    }

    public void setList(List<TitlePic> list) {
        this.list = list;
    }
}
