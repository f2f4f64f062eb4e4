/*
 * Merges two recordings into a new WAVE file on its own thread. run builds the target Recording
 * and brackets the join with the bean's merging flag. It then registers the result and frees the
 * bean, or deletes the partial output.
 */
package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.data.Recording;

import fileio.FileUtil;
import audio2.CodecFactory;

import java.util.Date;

final class MergeTask extends Thread {

	private final MergeBean	mergeBean;
	private final Recording	firstFile;
	private final Recording	secondFile;

	MergeTask(MergeBean mergeBean, Recording firstFile, Recording secondFile) {
		this.mergeBean = mergeBean;
		this.firstFile = firstFile;
		this.secondFile = secondFile;
	}

	public final void run() {
		// The encoder is created once and kept on the bean, so later merges reuse it.
		if (null == mergeBean.getMergeWorker()) {
			mergeBean.setMergeWorker(CodecFactory.createEncoder("WAVE"));
		}
		try {
			Recording targetFile = new Recording();
			targetFile.setPath(mergeBean.settings.generateRecordingName(DictaphoneSettings.FORMAT_WAVE));
			// Timestamps hold lengths in milliseconds, so the target length is their sum, e.g.
			// 3000 + 4500 = 7500.
			targetFile.setTimestamp(firstFile.getTimestamp() + secondFile.getTimestamp());
			targetFile.setTitle(new String());
			mergeBean.setMerging(true);
			// Each source is read from its folder (description) plus file name, and the output
			// goes to the working folder.
			mergeBean.getMergeWorker().join(
					firstFile.getDescription()
							+ firstFile.getPath(),
					secondFile.getDescription()
							+ secondFile.getPath(),
					mergeBean.settings.getWorkingFilePath() + targetFile.getPath());
			// The file is registered only when setMerging(false) reports true and the join was not
			// cancelled; otherwise the output written so far is deleted.
			if (mergeBean.setMerging(false) && !mergeBean.getMergeWorker().isJoinCancelled()) {
				mergeBean.setBusy(false);
				BeanFactory.getInstance().releaseBean("mergeBean");
				targetFile.setSize(new Date().getTime());
				targetFile.setDescription(mergeBean.settings.getWorkingFilePath());
				mergeBean.settings.addMediaFile(targetFile, true);
				mergeBean.showInformation("MSG_MERGE_SUCCESS", targetFile.getTitle(), 1);
			} else {
				FileUtil.deleteFile(mergeBean.settings.getWorkingFilePath() + targetFile.getPath());
			}
		} catch (Exception e) {
			// Any failure frees the bean and reports the error to the user.
			mergeBean.setBusy(false);
			BeanFactory.getInstance().releaseBean("mergeBean");
			mergeBean.showInformation("MSG_MERGE_FAILED", null, 1);
		} finally {
			mergeBean.setMerging(false);
		}
	}

}
