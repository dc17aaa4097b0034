/*
 * Shows a QR code for the signed-in user, built from the id of the person record that
 * PersonDBManager.findPerson returns. EncodingHandler renders the id text as a 350-pixel bitmap
 * into the image view. The activity also registers itself with ExitApplication.
 */
package com.dormeza.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.dormeza.beans.PersonBean;
import com.dormeza.db.PersonDBManager;
import com.dormeza.gangxinapp.R;
import com.dormeza.zxing.EncodingHandler;

public class ErWeiMaActivity extends Activity {


    ImageView ivErweima;
    private TextView title;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Adds this activity to the list kept by the ExitApplication instance.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.erweima_layout);

        ivErweima = (ImageView)findViewById(R.id.iv_erweima);

        title = (TextView)findViewById(R.id.top_title);
        title.setText(R.string.erweima);
        back = (ImageView)findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //生成二维码
        String contentString;
        try {
            PersonDBManager manager = new PersonDBManager(this);
            PersonBean person = manager.findPerson();
            // The id as text is the whole QR payload; for example, id 1024 encodes "1024".
            contentString = String.valueOf(person.getId());
            if (!contentString.equals("")) { //根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（350*350）
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString,350);
                ivErweima.setImageBitmap(qrCodeBitmap);
            }else {
                Toast.makeText(ErWeiMaActivity.this,"该用户不存在！",Toast.LENGTH_SHORT).show();
            }
         } catch (WriterException e) {
                // If encoding fails, the image view stays empty and no toast is shown.
                e.printStackTrace();
         }

    }
}
