// Stand-in for SmartRefreshLayout 1.x api.RefreshHeader (implemented by a View).
package com.scwang.smartrefresh.layout.api

interface RefreshHeader
