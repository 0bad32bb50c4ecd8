package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

/**
 * A filter group as a JSON list of the shop would describe it. The shop takes its groups from its
 * resources instead, so FilterShopData holds none.
 */
public class JsonFilterData {
}
