/*
 * Empty package-private base that the RFSS, site and subscriber group private interfaces extend.
 */
package net.rendara.nms.common.domain;

interface SrnObjectPvtIface {
}
