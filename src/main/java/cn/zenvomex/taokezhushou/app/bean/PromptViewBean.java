/*
 * Builds the prompt dialog view. getPromptView inflates R.layout.dialog_prompt at full width and
 * wrapped height, then getIntance looks up its title, content and two buttons by id into public
 * fields. Call getPromptView first and pass its result, since getIntance only searches the view it
 * is given.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;

public class PromptViewBean {
    public Button cancelBtn;
    public TextView contentText;
    public Button defineBtn;
    public TextView titleText;

    public static PromptViewBean getIntance(View view) {
        PromptViewBean bean = new PromptViewBean();
        bean.titleText = (TextView) view.findViewById(R.id.title_text);
        bean.contentText = (TextView) view.findViewById(R.id.content_text);
        bean.cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        bean.defineBtn = (Button) view.findViewById(R.id.define_btn);
        return bean;
    }

    public static View getPromptView(Context context) {
        WindowManager.LayoutParams pams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Inflating with a null root gives a view without layout params from a parent, so they are
        // set explicitly on the next line.
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_prompt, null);
        view.setLayoutParams(pams);
        return view;
    }
}
