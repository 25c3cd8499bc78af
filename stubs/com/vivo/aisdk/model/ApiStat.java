// Stand-in for com.vivo.aisdk.model.ApiStat, the vendor AI SDK's per-request statistics holder.
// The code only passes it along (SmartMosaicHelper), so it holds nothing.
package com.vivo.aisdk.model;

public class ApiStat {
}
