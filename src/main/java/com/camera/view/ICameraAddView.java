/*
 * Callback through which a camera-adding screen receives a search result.
 */
package com.camera.view;

import com.camera.bean.SearchBean;

public interface ICameraAddView {

    void onSearchCallback(SearchBean searchBean);
    
}
