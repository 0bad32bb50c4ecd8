package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.FilterShopAdapter;
import com.lorlalin.background.editor.R;

import app.editor.library.editimage.shop.FilterShopData;

/**
 * The filter shop: a card per filter group. A card's tap gets the group, its apply button closes
 * the shop with the group named under EXTRA_FILTER_NAME (result code 1).
 */
public class FilterShopActivity extends AppCompatActivity {
    public static final String EXTRA_FILTER_NAME = "apply_filter";
    public FilterShopAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_shop);
        RecyclerView list = findViewById(R.id.filter_shop_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FilterShopAdapter(this, new FilterShopData(this));
        list.setAdapter(adapter);
        findViewById(R.id.filter_shop_back).setOnClickListener(v -> finish());
    }
}
